// Stand-in for the Leshua "shouyintong" SDK's entry point.
package com.yeahka.shouyintong.sdk.api;

import android.content.Context;

public class SytFactory {
    public static SytApi createSytIml(Context context) {
        return new SytApi(context);
    }
}
