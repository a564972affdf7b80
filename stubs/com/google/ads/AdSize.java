/*
 * Stand-in for the Google AdMob mediation SDK (com.google.ads); not the real library.
 * AdSize: the banner size a mediation request names. Mediation never runs in this build, so
 * nothing makes one; the type is here for CustomEventBanner.requestBannerAd.
 */
package com.google.ads;

public final class AdSize {

	private AdSize() {
	}
}
