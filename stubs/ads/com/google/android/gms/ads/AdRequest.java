/*
 * Stand-in for the ad SDK's AdRequest, which is not rebuilt here: a request that carries nothing.
 * It lets the app's ad calls run; no ad server is reached.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		/**
		 * The SDK's Builder also adds targeting.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
