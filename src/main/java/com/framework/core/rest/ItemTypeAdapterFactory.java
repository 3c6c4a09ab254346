package com.framework.core.rest;

import com.framework.core.exception.AppException;
import com.framework.core.exception.SystemException;
import com.framework.core.utils.ExceptionUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 解析服务端统一返回格式, 把 data 交给接口声明的 bean 类型.
 * <p>
 * Answers to /rest, success or error code, are HTTP 200 with the envelope
 * {"code": "200", "message": "...", "data": <object or array>}.
 * "code" may be a JSON string or number; "200" (ExceptionUtil.SUCCESS) is success, and then "data"
 * is read as the declared type. Any other code is an error: a code for which
 * SystemException.isSystemException is true (999, 1000, 1009) becomes a SystemException, every other
 * one (see AppException: 1001 user not found, 1013 wrong password, 10001 no such channel ...) an
 * AppException, each with "message" as its text (shown to the user; an empty message falls back to
 * the exception's own text for the code). On success "data" must be present.
 * A bad signature or account key is answered with HTTP 401; HTTP 5xx means the server is busy.
 */
public class ItemTypeAdapterFactory implements TypeAdapterFactory {

    private static final String SUCCESS_CODE = String.valueOf(ExceptionUtil.SUCCESS);

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                JsonElement jsonElement = elementAdapter.read(in);
                // Only the outer envelope carries "code"; the beans inside have no such field.
                if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().has("code")) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    String code = jsonObject.get("code").getAsString();
                    if (!SUCCESS_CODE.equals(code)) {
                        JsonElement message = jsonObject.get("message");
                        String msg = message == null || message.isJsonNull() ? "" : message.getAsString();
                        if (SystemException.isSystemException(code)) {
                            throw new SystemException(code, msg);
                        }
                        throw new AppException(code, msg);
                    }
                    jsonElement = jsonObject.get("data");
                }
                return delegate.fromJsonTree(jsonElement);
            }
        };
    }
}
