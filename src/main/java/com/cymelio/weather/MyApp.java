/*
 * Application subclass that installs multidex support when the base context is attached, before
 * onCreate runs, and then in onCreate initialises a CardSDK instance and creates an AppStatIO
 * instance.
 */
package com.cymelio.weather;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.sdk.adcardsdk.CardSDK;

import io.appstat.sdk.AppStatIO;

public class MyApp extends MultiDexApplication {


    @Override
    public void onCreate() {
        // Application 컨텍스트를 넣어서 초기화 해준다.
        super.onCreate();
        CardSDK sdk = new CardSDK(getApplicationContext());
        sdk.initialize();
        new AppStatIO(this, 2410);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        /*Initialise Multidex support for the app*/
        MultiDex.install(this);
    }
}
