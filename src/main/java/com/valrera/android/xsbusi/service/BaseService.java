/*
 * Fetches a config over HTTP and keeps the last good reply: updateConfig asks the subclass,
 * through isUpdateBlocked and isExpired, whether to fetch, then on success stores the reply in
 * config and runs onUpdateConfigSuccess. Gson parses each reply into a type found by reflection,
 * from the service's generic argument for updateConfig and from the handler's for postRequest.
 * Code 0 goes to onPostRequestSuccess, any other code to onPostRequestServerError, and a non-200
 * status or I/O error to onPostRequestFail.
 */
package com.valrera.android.xsbusi.service;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.module.BaseRespBean;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A service whose config comes from the game's server. Every request is a JSON POST to
 * XSBusi's server URL plus the action, sent off the caller's thread; the handler is called
 * on that thread.
 */
public abstract class BaseService<T extends BaseRespBean> {
    protected T config;

    protected abstract boolean isExpired();

    protected abstract String getRequestAction();

    protected abstract boolean isUpdateBlocked();

    protected void onUpdateConfigSuccess() {
    }

    public void updateConfig() {
        // A blocked service fetches only while it reports expired, and an unblocked one fetches on
        // every call. Failed fetches leave config as it was, so the next call tries again.
        if (isUpdateBlocked() && !isExpired()) {
            return;
        }
        // getClass() must extend BaseService with a concrete type directly, e.g. InitConfigService
        // yields InitConfig; otherwise the cast in typeArgument fails.
        post(getRequestAction(), new HashMap<String, Object>(), typeArgument(getClass()), new RequestHandler<T>() {
            @Override
            public void onPostRequestFail(String action, int code, String msg) {
            }

            @Override
            public void onPostRequestSuccess(String action, T result, String msg) {
                config = result;
                onUpdateConfigSuccess();
            }

            @Override
            public void onPostRequestServerError(String action, String error, String msg) {
            }
        });
    }

    protected <R extends BaseRespBean> void postRequest(String action, Map<String, Object> params, RequestHandler<R> handler) {
        // The handler must be a subclass written like new RequestHandler<RedPacketValue>() {...},
        // so that its superclass names the reply type that Gson parses into.
        post(action, params, typeArgument(handler.getClass()), handler);
    }

    private static Type typeArgument(Class<?> clazz) {
        return ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    private <R extends BaseRespBean> void post(final String action, final Map<String, Object> params, final Type type, final RequestHandler<R> handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                R result;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(XSBusi.serverUrl + action).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(new Gson().toJson(params).getBytes("UTF-8"));
                    }
                    int status = connection.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        handler.onPostRequestFail(action, status, connection.getResponseMessage());
                        return;
                    }
                    try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                        // Fields absent from the reply keep their Java defaults, so a reply of
                        // only code 0 and msg succeeds with data left null.
                        result = new Gson().fromJson(reader, type);
                    }
                } catch (IOException | JsonIOException e) {
                    handler.onPostRequestFail(action, -1, e.getMessage());
                    return;
                }
                // Only code 0 is a success; e.g. code 2 reaches onPostRequestServerError as the
                // string "2".
                if (result.code == 0) {
                    handler.onPostRequestSuccess(action, result, result.msg);
                } else {
                    handler.onPostRequestServerError(action, String.valueOf(result.code), result.msg);
                }
            }
        }).start();
    }

    public abstract static class RequestHandler<R> {
        public abstract void onPostRequestFail(String action, int code, String msg);

        public abstract void onPostRequestSuccess(String action, R result, String msg);

        public abstract void onPostRequestServerError(String action, String error, String msg);
    }
}
