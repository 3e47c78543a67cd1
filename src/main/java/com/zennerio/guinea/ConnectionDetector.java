/*
 * Keeps the Context it is given and asks the system ConnectivityManager again on each call, so the
 * answer follows network changes after construction.
 */
package com.zennerio.guinea;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells splash and renew whether the device is online, by the same test Player makes before it
 * plays: the active network is there and connected.
 */
public class ConnectionDetector {
	private Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager cn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nf = cn.getActiveNetworkInfo();
		// A null network info, as when no network is active, gives false rather than a
		// NullPointerException.
		return nf != null && nf.isConnected();
	}
}
