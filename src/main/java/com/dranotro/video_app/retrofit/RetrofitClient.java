/*
 * Builds Retrofit clients for ApiServices with Gson conversion, after passing each fixed base URL
 * through serverUrl so a system property can redirect it. getApiServices builds a new client on
 * every call, while getStatusApiServices builds one once and then reuses it.
 */
package com.dranotro.video_app.retrofit;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    public static Retrofit retrofit;
    public static ApiServices statusApiServices;

    /**
     * The system property video_app.server (e.g. "http://127.0.0.1:8080/") points the app's fixed
     * server addresses at another server; unset, a URL stays as written.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("video_app.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^https://(app|videos|cdn)\\.example/", server.endsWith("/") ? server : server + "/");
    }

    /**
     * Builds a fresh OkHttp client with 60-second read and connect timeouts on each call, and
     * overwrites the shared retrofit field.
     */
    public static ApiServices getApiServices() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.readTimeout(60L, TimeUnit.SECONDS);
        client.connectTimeout(60L, TimeUnit.SECONDS);

        retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl("https://app.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .build();

        return retrofit.create(ApiServices.class);
    }

    public static ApiServices getStatusApiServices() {
        // The property is read only on this first call, so setting it later leaves the cached
        // service unchanged; this client gets Retrofit's default OkHttp client, without the
        // 60-second timeouts.
        if (statusApiServices == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(serverUrl("https://app.example/status/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            statusApiServices = retrofit.create(ApiServices.class);
        }
        return statusApiServices;
    }
}
