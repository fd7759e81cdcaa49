/*
 * Gson adapter that writes booleans as the strings "1" and "0" and reads them leniently from JSON
 * booleans, numbers, strings or null.
 */
package net.mivanor.model.api.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

	private Gson gson = new Gson();

	@Override
	public void write(JsonWriter out, Boolean value) throws IOException {
		if (value == null) {
			out.nullValue();
		}else
			out.value(value?"1":"0");
	}

	@Override
	public Boolean read(JsonReader in) throws IOException {
		JsonToken peek = in.peek();
		switch (peek) {
			case BOOLEAN:
				return in.nextBoolean();
			case NULL:
				in.nextNull();
				return null;
			case NUMBER:
				// Any nonzero integer is true, for example 2 or -1. nextInt throws on a
				// non-integral value such as 1.5.
				return in.nextInt() == 0?Boolean.FALSE:Boolean.TRUE;
			case STRING:
				String s = in.nextString();
				// Numeric strings follow the number rule, so "0" is false and "5" is true. Other
				// strings fall back to Boolean.parseBoolean, so "TRUE" is true and "yes" is false.
				try {
					int i = Integer.parseInt(s);
					return i == 0?Boolean.FALSE:Boolean.TRUE;
				} catch (NumberFormatException nfe){
					return Boolean.parseBoolean(s);
				}
		}
		throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
	}
}
