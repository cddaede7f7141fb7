// Stand-in for the ad SDK: a request for one ad.
package com.google.ads;

public class AdRequest{
	public enum ErrorCode{
		/**
		 * The SDK's ErrorCode also has INVALID_REQUEST and INTERNAL_ERROR; this stub keeps only
		 * these two.
		 */
		NO_FILL, NETWORK_ERROR
	}
}
