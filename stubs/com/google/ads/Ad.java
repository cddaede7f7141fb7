// Stand-in for the ad SDK: what a banner and an interstitial both are.
package com.google.ads;

public interface Ad{
}
