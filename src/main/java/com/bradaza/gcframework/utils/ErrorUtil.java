/*
 * Builds the JSON error text that callbacks and reports carry, and flattens throwables into text.
 */
package com.bradaza.gcframework.utils;

import com.google.gson.JsonObject;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorUtil {

    /**
     * The error that callbacks and reports carry: a JSON object with its code and message.
     */
    public static String buildError(int code, String msg) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("msg", msg);
        // Gson escapes the message, so any text, stack traces included, still gives valid JSON:
        // code 404 with msg "x" gives {"code":404,"msg":"x"}.
        return error.toString();
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // printStackTrace also writes the chained causes, so the string holds the full trace.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
