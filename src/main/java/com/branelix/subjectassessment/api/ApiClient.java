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

    /**
     * Callbacks are delivered on the main thread, as Retrofit does on a device.
     */
    public static Retrofit getClient(Context context) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, Constants.BASE_URL))
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
