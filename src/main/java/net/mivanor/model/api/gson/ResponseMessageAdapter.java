/*
 * Gson adapter that lets a Message arrive either as a bare JSON string or as a full object.
 * Writing always uses default reflective serialization.
 */
package net.mivanor.model.api.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import net.mivanor.model.api.Message;

public class ResponseMessageAdapter extends TypeAdapter<Message> {

    private Gson gson = new Gson();

    @Override
    public void write(JsonWriter out, Message value) throws IOException {
        gson.toJson(value, Message.class, out);
    }

    @Override
    public Message read(JsonReader in) throws IOException {
        JsonToken peek = in.peek();
        switch (peek){
            case STRING:
                // A bare string is wrapped through the Message(String) constructor.
                return new Message(in.nextString());
            case NULL:
                in.nextNull();
                return null;
            case BEGIN_OBJECT:
                // A fresh Gson without this adapter parses the object, so reading does not recurse
                // back into this method.
                return new Gson().fromJson(in, Message.class);
        }
        // Arrays, numbers and booleans end here.
        throw new IllegalStateException("Expected STRING or OBJECT but was " + peek);
    }
}
