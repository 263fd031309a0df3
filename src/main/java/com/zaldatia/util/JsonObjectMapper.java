package com.zaldatia.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The one Jackson ObjectMapper that reads the server's answers. Keys that a class does not know
 * are skipped instead of failing the whole parse.
 */
public class JsonObjectMapper {

    private static ObjectMapper instance = null;

    private JsonObjectMapper() {
    }

    public static synchronized ObjectMapper getInstance() {
        if (instance == null) {
            instance = new ObjectMapper();
            instance.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return instance;
    }
}
