/*
 * Wraps a server reply holding a data payload and a Message; parse turns raw JSON text into one
 * using Gson.
 */
package net.mivanor.model.api;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import net.mivanor.model.api.gson.ResponseMessageAdapter;

public class ApiResponse<T> {

    private T data;
    private Message message;

    public T getData() {
        return data;
    }

    public Message getMessage() {
        return message;
    }

    public boolean hasMessage() {
        return message != null && !TextUtils.isEmpty(message.getMessage());
    }

    public static ApiResponse parse(String responseJson) {
        // Null or empty input and malformed JSON both yield null, so callers must null-check.
        if (TextUtils.isEmpty(responseJson)) {
            return null;
        }
        try {
            GsonBuilder builder = new GsonBuilder();
            // messages are parsed with a custom adapter
            builder.registerTypeAdapter(Message.class, new ResponseMessageAdapter());
            // The raw class gives Gson no type for T, so data comes back in Gson's generic map,
            // list or primitive form.
            return builder.create().fromJson(responseJson, ApiResponse.class);
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
