// Stand-in for the Facebook SDK 4 (com.facebook.GraphResponse): the response handed to a request's callback
// beside its JSON object; nothing is fetched from a network.
package com.facebook;

public final class GraphResponse {

    GraphResponse() {
    }
}
