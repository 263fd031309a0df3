package com.zaldatia.util;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shared by the database tests: a fresh DBControl for each test's application, server answers as
 * okhttp Responses, and a wait for the threads that the worker starts.
 */
final class DbTestSupport {

    private DbTestSupport() {
    }

    /**
     * DBControl keeps its first Context for good; each Robolectric test has a new application.
     */
    static DBControl openFreshDb(Context context) throws Exception {
        Field instance = DBControl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DBControl db = DBControl.getInstance(context);
        db.open();
        return db;
    }

    /**
     * JSON written with ' for " to keep the tests readable.
     */
    static Response response(String json) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://localhost/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), json.replace('\'', '"')))
                .build();
    }

    static Set<Thread> threads() {
        return new HashSet<Thread>(Thread.getAllStackTraces().keySet());
    }

    static void joinThreadsStartedSince(Set<Thread> before) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) {
                t.join(10000);
            }
        }
    }
}
