package com.welrovik.ultralabtools.services;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Hands the store server's answers to BaseImageService as they come: JSON text, or an org.json array.
 */
final class StoreConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Malformed JSON is rethrown as an IOException, so the call fails the same way a read
        // error does.
        if (type == JSONArray.class) {
            return body -> {
                try {
                    return new JSONArray(body.string());
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            };
        }
        // Returning null lets Retrofit try its other converters for any type besides String and
        // JSONArray.
        return type == String.class ? ResponseBody::string : null;
    }
}
