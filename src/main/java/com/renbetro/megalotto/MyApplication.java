/*
 * Builds one Retrofit client on first use and returns that same client afterwards; synchronized
 * keeps two threads from both seeing null and building it twice.
 */
package com.renbetro.megalotto;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.renbetro.megalotto.helper.AppConstant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyApplication extends Application {
    private static Retrofit retrofit;

    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            // Answers of enqueued calls run on the main thread through this Handler, so callers
            // can update views inside them.
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConstant.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
