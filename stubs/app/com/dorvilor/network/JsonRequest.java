package com.dorvilor.network;

import com.dorvilor.http.RequestError;
import com.dorvilor.http.ResponseCallbacks;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Stand-in for the vendored SDK's JSON request: sends the body and parses the reply into the given type. */
public class JsonRequest<T> implements Runnable {
    private final int method;
    private final String url, body;
    private final Type type;
    private final ResponseCallbacks.SuccessListener<T> success;
    private final ResponseCallbacks.ErrorListener error;

    public JsonRequest(int method, String url, String body, Type type, ResponseCallbacks.SuccessListener<T> success, ResponseCallbacks.ErrorListener error) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.type = type;
        this.success = success;
        this.error = error;
    }

    @Override
    public void run() {
        int status = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Content-Type", "application/json");
            if (method == 1) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            status = connection.getResponseCode();
            if (status / 100 != 2) throw new RequestError(status, null);
            try (InputStream in = connection.getInputStream()) {
                String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                T result = new Gson().fromJson(reply, type);
                success.onResponse(result);
            }
        } catch (RequestError e) {
            error.onErrorResponse(e);
        } catch (Exception e) {
            error.onErrorResponse(new RequestError(status, e));
        }
    }
}
