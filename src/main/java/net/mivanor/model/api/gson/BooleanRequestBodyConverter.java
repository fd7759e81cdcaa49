/*
 * Singleton converter that turns a Boolean into a UTF-8 plain-text request body holding "1" or
 * "0".
 */
package net.mivanor.model.api.gson;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class BooleanRequestBodyConverter implements Converter<Boolean, RequestBody> {
	static final BooleanRequestBodyConverter INSTANCE = new BooleanRequestBodyConverter();
	private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain; charset=UTF-8");

	private BooleanRequestBodyConverter() {
	}

	@Override
	public RequestBody convert(Boolean value) throws IOException {
		// Unboxing makes a null value throw NullPointerException. Otherwise true becomes "1" and
		// false becomes "0".
		return RequestBody.create(MEDIA_TYPE, value ? "1" : "0");
	}
}
