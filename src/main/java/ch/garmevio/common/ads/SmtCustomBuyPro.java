/*
 * Custom banner event for the mediation SDK that serves the app's own buy-pro view as the ad.
 * Unless the store hides buy-pro, it hands a CustomBuyProView to the listener as a received ad;
 * otherwise it reports that no ad was received. Clicking the view opens the pro link and then
 * reports click, present-screen and leave-application to the listener in that order.
 */
package ch.garmevio.common.ads;

import android.app.Activity;
import android.view.View;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.AnalyticsManager;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class SmtCustomBuyPro implements CustomEventBanner {

    @Override
    public void requestBannerAd(final CustomEventBannerListener listener, final Activity activity,
                                String label, String serverParameter, AdSize adSize,
                                MediationAdRequest request, Object customEventExtra) {
        if (!GarmevioApp.getAppContext().getAppStore().hideBuyPro())
        {
            View customBuyProView = new CustomBuyProView(activity);
            customBuyProView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String url = AppLinks.getAppLink(GarmevioApp.getAppContext().getThisApp(), AppLinks.LINK_PRO);
                        AppLinks.openAppLink( activity, url);
                        AnalyticsManager.sendEvent("CustomEvent", "CustomBuyProClicked");
                        // Reported only after the link has opened without throwing; an exception
                        // at any step skips the remaining steps and is swallowed by the empty
                        // catch.
                        listener.onClick();
                        listener.onPresentScreen();
                        listener.onLeaveApplication();
                    } catch (Throwable throwable) {}
                }
            });
            listener.onReceivedAd(customBuyProView);
        } else {
            listener.onFailedToReceiveAd();
        }
    }

    /**
     * Holds no resources of its own, so there is nothing to release.
     */
    @Override
    public void destroy() {

    }
}
