package com.dortara.content;

import android.content.Context;

public final class AdConfig {
    public static boolean isAdEnabled(Context context) {
        return true;
    }
}
