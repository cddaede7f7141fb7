// Stand-in for the ad SDK: the banner sizes.
package com.google.ads;

public enum AdSize{
	/**
	 * The SDK's AdSize is a class with more sizes, such as BANNER; this stub has only
	 * SMART_BANNER.
	 */
	SMART_BANNER
}
