/*
 * Gson serializer and deserializer pair that maps android.net.Uri to and from its string form,
 * using toString and Uri.parse.
 */
package net.mivanor.model.api.gson;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class UriTypeAdapter implements JsonSerializer<Uri>, JsonDeserializer<Uri> {

	@Override
	public JsonElement serialize(Uri uri, Type type, JsonSerializationContext jsonSerializationContext) {
		return new JsonPrimitive(uri.toString());
	}

	@Override
	public Uri deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
		// Expects a JSON primitive here. A JSON object makes getAsString throw.
		return Uri.parse(jsonElement.getAsString());
	}
}
