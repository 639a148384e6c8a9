/*
 * Stand-in for the AppStat ad SDK's entry point (an ad service, not rebuilt here): it starts
 * nothing.
 */
package io.appstat.sdk;

import android.content.Context;

public class AppStatIO {
    public AppStatIO(Context context, int appId) {
    }
}
