/*
 * Tells whether the device has an active network that is connected; having no active network
 * counts as not connected.
 */
package com.dalrario.sho_me.dr01.app_core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DrStatus {
    public static boolean isInternetConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
