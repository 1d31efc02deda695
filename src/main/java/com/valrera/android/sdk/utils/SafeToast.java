package com.valrera.android.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class SafeToast {
    /**
     * Shows the toast on the main looper from any thread; a failure to show it is ignored.
     */
    public static void show(final Context context, final String text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(context, text, duration).show();
                } catch (Exception e) {
                }
            }
        });
    }
}
