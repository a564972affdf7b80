/*
 * Holds promotion state as a singleton. The campaign list is built once in a static block, and the
 * constructor saves the first-launch time to a private preferences file on the first run only.
 * findCampaign sets the active campaign that getImageResource reads, so a campaign must be looked
 * up before its image is requested. The choice methods store a per-campaign state ordinal, plus a
 * due time for a later reminder, under keys built from the campaign id, then finish any activities
 * held in the weak list.
 */
package ch.garmevio.common.promotions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;

/**
 * Single holder of promotion state, kept in a private preferences file. INSTANCE reads that file
 * through GarmevioApp when it is built, so the application instance must exist before first use.
 */
public enum PromotionManager {

    INSTANCE;

    /**
     * Built once when the enum class initializes; findCampaign searches it in order.
     */
    private static final List<PromoCampaign> campaigns;

    static {
        campaigns = PromoHelper.listOf(new PromoCampaignSource());
    }

    /**
     * Weak references let a closed activity be collected; finishActivities empties the list.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    /**
     * Replaced by every findCampaign call, set to null when no id matches.
     */
    private PromoCampaign activeCampaign;
    private long firstLaunchTime;

    private PromotionManager() {
        SharedPreferences prefs = getPrefs();

        firstLaunchTime = prefs.getLong("first_app_launch_time", 0);

        // Zero means nothing is stored yet, so the current time is written once and reused on
        // later launches.
        if (firstLaunchTime == 0) {
            firstLaunchTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("first_app_launch_time", firstLaunchTime);
            editor.apply();

        }
    }

    /**
     * Puts the campaign id in place of "#"; a null campaign gives an empty string.
     */
    private String laterKey(PromoCampaign promotion) {
        String key = "";
        if (promotion != null) {
            key = "PromotionCampaignsManager_Later_#";
            key = key.replace("#", promotion.getId());
        }
        return key;
    }

    private String stateKey(PromoCampaign promotion) {
        String key = "";
        if (promotion != null) {
            key = "PromotionCampaignsManager_State_#";
            key = key.replace("#", promotion.getId());
        }
        return key;
    }

    private SharedPreferences getPrefs() {
        Context context = GarmevioApp.getAppContext();
        return context.getSharedPreferences("PromotionCampaignsManager_SharedPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Takes from the head until the list is empty, finishing each activity still reachable and
     * dropping cleared references.
     */
    private void finishActivities() {
        while (activities.size() > 0) {
            Activity activity = activities.get(0).get();
            if (activity != null) activity.finish();
            activities.remove(0);
        }
    }

    void setNeverAgain(Context context, PromoCampaign promotion) {
        // Writes through the caller's context to the same file that getPrefs reads.
        SharedPreferences.Editor editor = context.getSharedPreferences("PromotionCampaignsManager_SharedPreferences", Context.MODE_PRIVATE).edit();
        // Stores the enum ordinal, so the order of the PromoState constants decides what a stored
        // value means.
        editor.putInt(stateKey(promotion), PromoState.NEVER_AGAIN.ordinal());
        editor.apply();
        finishActivities();
    }

    void setRemindMeLater(Context context, PromoCampaign promotion) {
        SharedPreferences.Editor editor = context.getSharedPreferences("PromotionCampaignsManager_SharedPreferences", Context.MODE_PRIVATE).edit();
        editor.putInt(stateKey(promotion), PromoState.REMIND_ME_LATER.ordinal());
        // The due time is now plus 7 days, that is 604,800,000 ms ahead.
        editor.putLong(laterKey(promotion), System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7L));
        editor.apply();
        finishActivities();
    }

    void tryNow(Context context, PromoCampaign promotion) {
        if (promotion != null) {
            // Trying a campaign stores the same state and seven-day due time as Remind me later,
            // then opens it.
            setRemindMeLater(context, promotion);
            promotion.open(context);
        }
    }

    int getImageResource(Context context) {
        // Returns 0 when no campaign is active.
        return activeCampaign != null ? activeCampaign.getImageResource(context) : 0;
    }

    CharSequence getMessage(Context context) {
        String message = context.getString(R.string.promo_message_template);
        GarmevioApp application = GarmevioApp.getAppContext();
        String productName = application.getAppName();
        // Makes sure a "#1" placeholder exists: if the template lacks one, each "1" becomes " #1
        // ", and if there is still none, " #1" is appended, so "Try this" becomes "Try this #1".
        if (!message.contains("#1")) {
            message = message.replace("1", " #1 ");
            if (!message.contains("#1")) {
                message = message + " #1";
            }
        }
        // The bold span starts where the placeholder starts and spans the product name's length;
        // for "Try this #1" and the name "Foo", the text becomes "Try this Foo" and indexes 9 to
        // 12 are bold.
        int startIndex = message.indexOf("#1");
        int endIndex = startIndex + productName.length();
        message = message.replace("#1", productName);
        SpannableString spannableString = new SpannableString(message);
        // Any exception from setSpan is ignored, and the text is returned without bold.
        try {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ignored) {
        }
        return spannableString;
    }


    /**
     * Returns null for a null id or when nothing matches. With duplicate ids, the first match
     * wins. The result becomes the active campaign, whose image the popup shows.
     */
    public PromoCampaign findCampaign(String id) {
        PromoCampaign result = null;
        for (PromoCampaign campaign : campaigns) {
            if (id != null && id.equals(campaign.getId())) {
                result = campaign;
                break;
            }
        }
        activeCampaign = result;
        return result;
    }

    /**
     * Persisted by ordinal, so adding or reordering constants changes how stored values read back.
     */
    enum PromoState {
        SHOW_IN_RANGE,
        REMIND_ME_LATER,
        NEVER_AGAIN
    }
}
