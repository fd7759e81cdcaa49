/*
 * Retrofit converter factory that claims only boolean request bodies, primitive or boxed, and
 * hands them to the shared BooleanRequestBodyConverter singleton.
 */
package net.mivanor.model.api.gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class BooleanConverterFactory extends Converter.Factory {

	public static BooleanConverterFactory create() {
		return new BooleanConverterFactory();
	}

	private BooleanConverterFactory() {
	}

	@Override
	public Converter<?, RequestBody> requestBodyConverter(Type type,
														  Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
		// Returning null tells Retrofit this factory declines the type, so Retrofit moves on to
		// the next registered converter factory.
		if (type != boolean.class && type != Boolean.class) {
			return null;
		}
		return BooleanRequestBodyConverter.INSTANCE;
	}
}
