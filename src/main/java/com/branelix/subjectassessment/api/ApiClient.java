package com.branelix.subjectassessment.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.branelix.subjectassessment.util.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * The setting that points the portal's address elsewhere (a portal on this machine);
     * Constants.BASE_URL when it is not set.
     */
    public static final String BASE_URL_PROPERTY = "subjectassessment.base_url";

    private static Retrofit retrofit;

    /**
     * One client for every call while the address stays the same. Callbacks are delivered on the
     * main thread, as Retrofit does on a device.
     */
    public static synchronized Retrofit getClient(Context context) {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, Constants.BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callbackExecutor(mainHandler::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
