/*
 * Decides whether a response body is usable JSON.
 */
package com.bradaza.gcframework.utils;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class ResponseUtil {

    /**
     * A valid body is a JSON object.
     */
    public static boolean isValid(String body) {
        try {
            // Empty text parses to JsonNull, and arrays parse fine but are not objects, so both
            // give false; HttpHelperTest sends "[1]" this way.
            return JsonParser.parseString(body).isJsonObject();
        } catch (JsonParseException e) {
            return false;
        }
    }
}
