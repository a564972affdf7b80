/*
 * Stand-in for the Google AdMob mediation SDK (com.google.ads.mediation); not the real library.
 * MediationAdRequest: the request handed to a custom event. Mediation never runs in this build,
 * so nothing makes one; the type is here for CustomEventBanner.requestBannerAd.
 */
package com.google.ads.mediation;

public final class MediationAdRequest {

	private MediationAdRequest() {
	}
}
