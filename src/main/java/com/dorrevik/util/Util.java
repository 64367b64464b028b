/*
 * Static helpers that check for a connected network and show short or long toasts; checkNet uses
 * showToast to warn the player when no connected network is found, and still returns the result so
 * callers can stop early.
 */
package com.dorrevik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.mitatec.ntktd.dnle.R;

public final class Util {

    /**
     * Tells the player when the device has no network.
     *
     * @return whether a network is connected.
     */
    public static boolean checkNet(Context context) {
        // getActiveNetworkInfo returns null when no network is active, which is why the null check
        // comes before isConnected on the next line.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
            .getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected) {
            showToast(context, context.getString(R.string.dcn_network_unavailable));
        }
        return connected;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
