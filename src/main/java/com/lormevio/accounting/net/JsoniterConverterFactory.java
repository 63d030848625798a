/*
 * Plugs jsoniter into Retrofit for response bodies: for each declared return type it builds a type
 * literal once, and each response is read as a whole string, decoded with the app's shared
 * jsoniter config, then closed.
 */
package com.lormevio.accounting.net;

import com.jsoniter.JsonIterator;
import com.jsoniter.spi.TypeLiteral;
import com.lormevio.accounting.jz.JZApp;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** Reads the server's JSON answers with jsoniter, as the rest of the app does. */
public class JsoniterConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        // Built once per endpoint type rather than per response, and it keeps generic arguments
        // such as NetResponse<WinMoneyInfo>.
        final TypeLiteral<?> literal = TypeLiteral.create(type);
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws java.io.IOException {
                try {
                    return JsonIterator.deserialize(JZApp.getJsoniterConfig(), body.string(), literal);
                } finally {
                    // In finally so the body is released even when deserialize throws on bad JSON.
                    body.close();
                }
            }
        };
    }
}
