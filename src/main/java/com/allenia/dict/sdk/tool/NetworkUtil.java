/*
 * Answers whether the device currently has connectivity, overall, over Wi-Fi or over mobile data,
 * by asking the system ConnectivityManager taken from the caller's Context. A network counts only
 * when its NetworkInfo state is CONNECTED, so a network still connecting reports false, and a
 * missing ConnectivityManager also gives false. The methods keep no state and can be called in any
 * order.
 */
package com.allenia.dict.sdk.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public static boolean isAnyNetworkConnected(Context context) {

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity == null) {
			return false;

		} else {
			NetworkInfo[] netinfo = connectivity.getAllNetworkInfo();

			if (netinfo != null) {
				for (int i = 0; i < netinfo.length; i++) {
					// Returns on the first connected network of any type; an empty array falls
					// through to false.
					if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
				return false;

			} else {
				return false;

			}
		}

	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return false;
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo != null
				&& wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED)
			return true;

		return false;

	}

	public static boolean isMobileConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return false;
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (wifiNetworkInfo != null
				&& wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED)
			return true;

		return false;

	}
}
