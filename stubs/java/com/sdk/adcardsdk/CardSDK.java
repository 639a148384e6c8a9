/*
 * Stand-in for the card ad SDK (an ad service, not rebuilt here): it initializes nothing, and no
 * ad is ever served.
 */
package com.sdk.adcardsdk;

import android.content.Context;

public class CardSDK {
    public CardSDK(Context context) {
    }

    public void initialize() {
    }
}
