package com.milerix.unisdk;

import com.milerix.FinaleOfThrone.UniSdk;

/**
 * Makes the channel SDK of this build.
 */
public class UniSdkFactory {
	public static UniSdk getSdk() {
		// Each call returns a new instance.
		return new FacebookCarrierSdk();
	}
}
