package com.britetra.GaitPro.Connection.network;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit Service for the backend. The base URL is a setting: the system property
 * "gaitpro.server" (ending in '/'), by default http://localhost:8765/.
 */
public class Provider {

    public static final String SERVER_PROPERTY = "gaitpro.server";
    public static final String DEFAULT_SERVER = "http://localhost:8765/";

    private static final OkHttpClient client = new OkHttpClient();

    private final Service mTService;

    public Provider() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER))
                .client(client)
                // as Retrofit does on a device: callbacks run on the main thread (off a device it
                // does not detect Android and would call back on OkHttp's threads)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mTService = retrofit.create(Service.class);
    }

    public Service getTService() {
        return mTService;
    }
}
