package com.velranex.trackd;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/**
 * The host's part of Retrofit on Android. On a phone Retrofit hands each call's result to the main
 * thread (it picks its Android platform on a Dalvik VM), and the app's repositories set LiveData
 * values in those callbacks. Under Robolectric the VM is a plain JVM, where Retrofit would call
 * back on OkHttp's threads; this gives Retrofit the main-thread executor it has on Android.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        return command -> new Handler(Looper.getMainLooper()).post(command);
    }
}
