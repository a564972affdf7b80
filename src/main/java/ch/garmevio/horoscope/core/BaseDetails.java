/*
 * Shows one zodiac sign's horoscope for a chosen date in a WebView, with a calendar to change the
 * date, share buttons, printing and an options menu. The sign index and the widget flag come from
 * the launching Intent. The chosen date is held in a static field, so it survives across instances
 * until the activity finishes or back is pressed. Content is read only from DataManager's memory
 * cache: showContentFromMemCache picks valid data, an error or an "updating" message, and showData
 * and generateHTML render it. A local broadcast, received only while resumed, re-renders when the
 * shown data no longer matches the date and language, and each render also refills the print
 * template.
 */
package ch.garmevio.horoscope.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.common.activities.SMTBaseAdsActivity;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.feedback.ShareHelper;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.AnalyticsManager;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.horoscope.core.app.BaseHoroscopeApp;
import ch.garmevio.horoscope.core.custom_views.CalendarView;
import ch.garmevio.horoscope.core.custom_views.SignOnPlateauView;
import ch.garmevio.horoscope.core.data_loaders.DataManager;
import ch.garmevio.horoscope.core.data_structs.DayHoroscope;
import ch.garmevio.horoscope.core.data_structs.Language;
import ch.garmevio.horoscope.core.print.HoroscopePrintTemplate;
import ch.garmevio.horoscope.core.print.adapter.PrintDocumentAdapter;
import ch.garmevio.horoscope.core.print.adapter.impl.HoroscopePrintDocumentAdapter;
import ch.garmevio.horoscope.core.print.manager.HoroscopePrintManager;
import ch.garmevio.horoscope.core.tools.Dates;
import ch.garmevio.horoscope.core.tools.LoadSignBitmaps;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;

import java.util.GregorianCalendar;

/**
 * refreshContent below overrides a hook declared by this ad-showing base activity.
 */
public abstract class BaseDetails extends SMTBaseAdsActivity
{
	// Variables
	private int mSignIndex;
	/**
	 * Set from each Intent; it only decides whether the home button is visible.
	 */
	private boolean mFromWidget = false;
	/**
	 * Assigned only when a valid horoscope is shown, so an error or "updating" view leaves the
	 * previous value here for the broadcast receiver to check.
	 */
	private DayHoroscope mLoadedHoroscope;
	/**
	 * One receiver per instance, registered in onResume and unregistered in onPause so it never
	 * outlives the visible period.
	 */
	private HoroscopeBroadCastReceiver mHoroscopeBroadCastReceiver = new HoroscopeBroadCastReceiver();
	/**
	 * Stays null when printing is unsupported; each write to it in showData and generateHTML
	 * checks isPrintingSupported first.
	 */
	private HoroscopePrintTemplate mHoroscopePrintTemplate;



	// UI variables
    private CalendarView mCalendarView;
	private WebView mWebView;
	private TextView mDetailsSignName;
	private SignOnPlateauView mSignOnPlateauView;
    private Button mSelectLanguage;

	// Share
	private ImageView mShowHome;
	private ImageView mShareFacebook;
	private ImageView mShareTwitter;
	private ImageView mShareGooglePlus;
	private ImageView mShareEmail;
	private ImageView mShareGeneric;
	private ImageView mPrint;

    /**
     * Fed every activity result in onActivityResult, which is how the share dialog learns the
     * outcome and reaches the callbacks registered in onCreate.
     */
    CallbackManager mFacebookCallbackManager;
    ShareDialog mFacebookShareDialog;

	// Lifetime
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

        super.onCreate(savedInstanceState);
		setContentView(R.layout.details);


        // Runs the settings migration before anything reads settings, such as the content language
        // read while rendering.
        Settings.migration_code_136_141(this);

        // Lets the layout extend past the screen bounds and lets the activity appear over the lock
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);



        // The template must exist before the first render in onResume, because showData and
        // generateHTML fill it.
        if (isPrintingSupported()) {
            mHoroscopePrintTemplate = new HoroscopePrintTemplate();
        }

		// Views must be found before listeners are attached and before any later line touches a
		// view field.
		findViews();
		setOnClicks();
		
		if (!isPrintingSupported()) {
            mPrint.setVisibility(View.GONE);
        }
		
		if (ShareHelper.hideGooglePlusShare(this)) {
			mShareGooglePlus.setVisibility(View.GONE);
		} else {
			mShareGooglePlus.setVisibility(View.VISIBLE);
		}

        mCalendarView.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.view_calendar));

        // On API level 15 the WebView gets an opaque color instead of a transparent background.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // Workaround for Android 4.0.3
            mWebView.setBackgroundColor(0xFF001B38);
        }
        else {
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        }


        // The listener stores each picked date in the static field and re-renders from the cache.
        mCalendarView.setOnDateChangeListener(mCalendarViewDateChange);
        mCalendarView.setMode(GarmevioApp.isPro() ? 2 : 1);

        // Only reads the sign and flag and puts the stored or today's date on the calendar;
        // nothing is rendered until onResume.
        loadFromIntent(getIntent());
        
        // Hide "Select Language" button when the app store does not allow changing the content language.
        if (!GarmevioApp.getAppContext().getAppStore().allowChangeAppContentLanguage())  {
            mSelectLanguage.setVisibility(View.GONE);
        }

        // The SDK is initialised before the callback manager and dialog are created;
        // share(FACEBOOK) later posts through this dialog.
        FacebookSdk.sdkInitialize(getApplicationContext());
        mFacebookCallbackManager = CallbackManager.Factory.create();
        mFacebookShareDialog = new ShareDialog(this);

        // Each outcome of a share (done, cancelled, failed) ends in a short toast with a matching
        // message.
        mFacebookShareDialog.registerCallback(
                mFacebookCallbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Tools.messageToastShort(R.string.facebook_share_shared);
                    }

                    @Override
                    public void onCancel() {
                        Tools.messageToastShort(R.string.facebook_share_cancel);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Tools.messageToastShort(R.string.facebook_share_error);
                    }
                });
	}



    @Override
    protected void onResume()
    {
        super.onResume();

        // Registered only while resumed, so broadcast-driven refreshes happen only while the
        // screen is visible.
        IntentFilter intentFilter = new IntentFilter("ch.garmevio.horoscope.content_updated");
        LocalBroadcastManager.getInstance(this).registerReceiver(mHoroscopeBroadCastReceiver, intentFilter);

        // Shared by all instances through isActive(); true between onResume and onPause.
        sIsActive = true;

        // Refresh the memory cache before showing content.
        DataManager.getInstance().checkAndUpdate_MemoryCache();

        // Runs on every resume, so a date or language changed elsewhere is reflected when
        // returning here.
        showContentFromMemCache();
    }



	@Override
	protected void onPause()
	{
        super.onPause();
		// Pairs with the registration in onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHoroscopeBroadCastReceiver);
        sIsActive = false;
	}
	


	

	// Private methods
	private void findViews()
	{
		mCalendarView = findViewById(R.id.mCalendarView);
        mDetailsSignName = findViewById(R.id.mDetailsSignName);
		mSelectLanguage = findViewById(R.id.mSelectLanguage);
		mSignOnPlateauView = findViewById(R.id.mSignOnPlateauView);
		mWebView = findViewById(R.id.mWebView);

        mShowHome = findViewById(R.id.mShowHome);
		mShareFacebook = findViewById(R.id.mShareFacebook);
        mShareTwitter = findViewById(R.id.mShareTwitter);
        mShareGooglePlus = findViewById(R.id.mShareGooglePlus);
        mShareEmail = findViewById(R.id.mShareEmail);
		mShareGeneric = findViewById(R.id.mShareGeneric);
        mPrint = findViewById(R.id.mPrint);
	}



	private void setOnClicks()
	{
		mShowHome.setOnTouchListener(mShareViewTouchListener);
		mShareFacebook.setOnTouchListener(mShareViewTouchListener);
		mShareTwitter.setOnTouchListener(mShareViewTouchListener);
		mShareGooglePlus.setOnTouchListener(mShareViewTouchListener);
        mShareEmail.setOnTouchListener(mShareViewTouchListener);
		mShareGeneric.setOnTouchListener(mShareViewTouchListener);
        mPrint.setOnTouchListener(mShareViewTouchListener);
	}



	/**
	 * Missing extras default to sign 0 and not-from-widget. Also called from onNewIntent; the new
	 * sign is drawn by the render in the following onResume.
	 */
	private void loadFromIntent(Intent intent)
	{
        mSignIndex = intent.getIntExtra("SignIndex", 0);
		mFromWidget = intent.getBooleanExtra("FromWidget", false);
		
		// The date comes from the static field, so a reopened instance keeps the date picked
		// earlier unless it was reset.
		mCalendarView.setDate(getSelectedDate());		
		mShowHome.setVisibility(mFromWidget ? View.VISIBLE : View.GONE);
	}



    /**
     * Same validated language that generateHTML uses, so validity checks and rendering agree.
     */
    private String getCurrentLanguage() {
        return Language.validateCode(this, Settings.getContentLanguage(this));
    }



    @Override
    protected void refreshContent() {
        showContentFromMemCache();
    }

    /**
     * Picks one of three views. Example: the cache holds yesterday's horoscope that is not an
     * error, so it is not valid for today and not an error, and the "updating" text is shown with
     * a null horoscope.
     */
    private void showContentFromMemCache() {
        GregorianCalendar selectedDate = getSelectedDate();
        DayHoroscope loadedHoroscope = DataManager.getInstance().getHoroscope_from_MemCache(selectedDate);
        // Check that the cached horoscope matches the selected date and language.
        boolean is_valid = DataManager.isValidAndActual(loadedHoroscope, selectedDate, getCurrentLanguage());

        // In case data is valid - show it!
        if (is_valid) {
            showData(mSignIndex, selectedDate, loadedHoroscope);

            // Save horoscope: Then we can check the date and language!!!
            mLoadedHoroscope = loadedHoroscope;
        }
        // If data is invalid - only show error message.
        else if (loadedHoroscope != null && loadedHoroscope.isError()) {
            // An error horoscope is shown but not stored, so the receiver still compares against
            // the last valid one.
            showData(mSignIndex, selectedDate, loadedHoroscope);
        }
        // Otherwise - show the "updating" message.
        else {
            showData(mSignIndex, selectedDate, null);
        }
    }

    /**
     * The title string is looked up by name, e.g. sign 3 reads resource "sign3". The bitmap uses
     * mSignIndex; every caller passes mSignIndex as sign, so both match.
     */
    private void showData(int sign, GregorianCalendar date, DayHoroscope horoscope) {
        String sign_name = Tools.getString("sign" + sign);

        setTitle(sign_name);
        if (isPrintingSupported()) {
            mHoroscopePrintTemplate.setSignName(sign_name);
        }
        mDetailsSignName.setText(sign_name + " ");
        mSignOnPlateauView.setBitmaps(LoadSignBitmaps.loadSign(this, mSignIndex, LoadSignBitmaps.LARGE)
                                    , BitmapFactory.decodeResource(getResources(), R.drawable.view_plateau));

        generateHTML(sign, date, horoscope);
    }
	
	
    /**
     * Asian content languages get fonts scaled by 5/4: body 1.1em becomes 1.375em and title 1.3em
     * becomes 1.625em. Line height is body size times 1.15, about 1.265em without scaling.
     */
    private void generateHTML(int sign, GregorianCalendar date, DayHoroscope horoscope) {
        String content_lang = Language.validateCode(this, Settings.getContentLanguage(this));
        boolean isAsian = (content_lang.equals("ja") || content_lang.equals("ko") || content_lang.equals("zh"));
        float f_body = 1.1f;
        float f_title = 1.3f;
        if (isAsian) {
            f_body = f_body * 5 / 4;
            f_title = f_title * 5 / 4;
        }
		// Transparent body so whatever lies behind the WebView shows through, with white text.
		String html_head = 
			"<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>" +
			"<style type='text/css'>.subtitle{color:#FF8; font-weight:bold;padding-bottom:1em;} .decandt {opacity:0.7;} h1 {font-size:" + f_title + "em;margin:0;} p {margin-bottom:32px;}</style></head>" +
			"<body style='background-color: transparent;color:white;font-family:Helvetica;font-size:" + f_body + "em;line-height:" + (f_body*1.15) + "em;'>";   // background - is transparent (to show Dark Blue). Foreground HTML text - is shown white.
		
		// Same styles, but with an opaque dark body, used together with the root layout painted in
		// a matching color.
		String html_head_NoTransportedBackground =
				"<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>" +
				"<style type='text/css'>.subtitle{color:#FF8; font-weight:bold;padding-bottom:1em;} .decandt {opacity:0.7;} h1 {font-size:" + f_title + "em;margin:0;} p {margin-bottom:32px;}</style></head>" +
				"<body style='background-color: #000D19;color:white;font-family:Helvetica;font-size:" + f_body + "em;line-height:" + (f_body*1.15) + "em;'>";

		// Create html single string text, and show it
		String htmlContent = generateContent(horoscope, sign, true);


        // Clear the WebView first so that the new content is shown.
        mWebView.loadData("", "text/html", "UTF-8");

        try { Thread.sleep(10); } catch (Exception e2) {}  // Hopefully will be enough. 10 ms.

        // Builds where Tools.isWellKnownBrand() is false get the opaque page and a painted root
        // layout; the others keep the transparent page.
        if (!Tools.isWellKnownBrand()) {
            mWebView.loadDataWithBaseURL(null, html_head_NoTransportedBackground + htmlContent + "</body></html>",
                    "text/html", "utf-8", "");

            findViewById(R.id.mRootLayout).setBackgroundColor(0xFF000D19);
        } else {
            mWebView.loadDataWithBaseURL(null, html_head + htmlContent + "</body></html>",
                    "text/html", "utf-8", "");

        }

        // Month and day are read back from the calendar view rather than from the date argument.
        if (isPrintingSupported()) {
            mHoroscopePrintTemplate.setHtmlContent(htmlContent);
            mHoroscopePrintTemplate.setSignIndex(sign);
            mHoroscopePrintTemplate.setMonth(mCalendarView.getMonth());
            mHoroscopePrintTemplate.setDayOfMonth(mCalendarView.getDay());
        }
    }
	
	/**
	 * isHTML chooses tags for the WebView or newlines for share text. Null means data is still
	 * loading and an error horoscope shows only its message; otherwise three decans are written.
	 * Example: decans 2 and 3 have equal title and text, so at i=1 the heading gets "<br>& " plus
	 * decan 3's label, decans_to_skip is 1, i becomes 2, the loop's i++ makes it 3 and the loop
	 * ends.
	 */
	private String generateContent(DayHoroscope horoscope, int sign, boolean isHTML) {
		StringBuilder sb  = new StringBuilder();
        // Empty horoscope means we are updating.
        if (horoscope == null) {
            sb.append(getString(R.string.wait) + " " + getString(R.string.updating));
        }
        else if (horoscope.isError()) {
            sb.append(horoscope.getErrorMessage());
        }
        else {
            // Decan indexes run 0 to 2 in the data, while the resource names use 1 to 3.
            for (int i = 0; i < 3; i++) {
                String h3 = Tools.getString("decan_" + (i + 1));
                String h4 = Tools.getString("dec" + sign + "_" + (i + 1));

                // Merge; If Decan Title and Description are EXACTLY the same:
                // Ignore the actual decan content, just add string: Decans 2&3.
                int decans_to_skip = 0;
                // Compares this decan with the ones that follow it, up to the first that differs,
                // so only decans in a row merge. A match needs both title and text to be equal,
                // and each match adds its label and date line to this heading.
                for (int k = i + 1; k < 3; k++) {
                    if (horoscope.signData[sign].decanData[i].title.equals(horoscope.signData[sign].decanData[k].title)
                            && horoscope.signData[sign].decanData[i].text.equals(horoscope.signData[sign].decanData[k].text)) {
                        decans_to_skip++;

                        String decanNb = Tools.getString("decan_" + (k + 1));
                        String decanTx = Tools.getString("dec" + sign + "_" + (k + 1));

                        h3 = h3 + (isHTML ? "<br>" : "\n") + "& " + decanNb;
                        h4 = h4 + (isHTML ? "<br>" : "\n") + "& " + decanTx;
                    } else {
                        break;
                    }
                }

                // In text mode each tag is replaced by a newline, so blank lines separate the
                // parts.
                sb.append(isHTML ? "<h3>" : "\n");
                sb.append(h3);
                sb.append(isHTML ? "</h3>" : "\n");

                String beg = isHTML ? "<span class='decandt'>" : "\n";
                String end = isHTML ? "</span>" : "\n";

                // Puts the decan date text into the decanate_date pattern at "#1"; a failure here
                // writes "ERROR" instead and rendering carries on.
                try {
                    sb.append(beg);
                    sb.append(getString(R.string.decanate_date).replace("#1", h4));
                    sb.append(end);
                } catch (Exception e) {
                    sb.append("ERROR");
                }

                // If reading this decan's title or text throws, a marker naming the sign and decan
                // index replaces the paragraph, and the other decans are still written.
                try {
                    sb.append(isHTML ? "<p>" : "\n");
                    sb.append(isHTML ? "<span class='subtitle'>" : "\n");
                    sb.append(horoscope.signData[sign].decanData[i].title);
                    sb.append(isHTML ? "</span><br/>" : "\n");
                    sb.append(horoscope.signData[sign].decanData[i].text);
                    sb.append(isHTML ? "</p>" : "\n");
                } catch (Exception e) {
                    sb.append("ERROR: sign=" + sign + " decan=" + i);
                }

                // Skip the decans merged into this one.
                i += decans_to_skip;
            }
        }
		return sb.toString();
	}
	


    /**
     * Facebook posts straight through the share dialog and leaves share null; the other targets
     * build an Intent launched through a chooser, and an unhandled target leaves it null, so
     * nothing starts.
     */
    private void share(ShareHelper.Shares shareTo)
    {
        String appName = getString(R.string.app_name) + " (Android)";

        Intent share = null;
        switch (shareTo)
        {
            case FACEBOOK:
            {
                // The link text is built with the Facebook host variant and the message is the
                // short form.
                String textLink = getShareText(MESSAGE_TYPE.LINK_ONLY, true);
                String textMessage = getShareText(MESSAGE_TYPE.SHORT, false);
                String imageUrl = ((BaseHoroscopeApp)getApplication()).getSharePictureURL();
                ShareHelper.facebookShare(mFacebookShareDialog, textLink, textMessage, imageUrl);
            }
			break;
		case TWITTER:
			share = ShareHelper.generateTwitIntents(this, getShareText(MESSAGE_TYPE.SHORT, false));
			break;
		case GOOGLE_PLUS:
			share = ShareHelper.generateGooglePlusIntent(this, getShareText(MESSAGE_TYPE.SHORT, false));
			break;
		case EMAIL:
        {
            String emailAdress = "";
            // A mailto URI with an empty address leaves the recipient for the user; ACTION_SENDTO
            // limits the choice to apps that handle mailto.
            share = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAdress, null));
            String message = getShareText(MESSAGE_TYPE.LONG, false);
            share.putExtra(Intent.EXTRA_SUBJECT, appName);
            share.putExtra(Intent.EXTRA_TEXT, message);
        }
			break;
		case GENERAL:
        {
            // Generic plain-text share with the app name as subject and the long text as body.
            share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            String message = getShareText(MESSAGE_TYPE.LONG, false);
            share.putExtra(Intent.EXTRA_SUBJECT, appName);
            share.putExtra(Intent.EXTRA_TEXT, message);
        }
			break;
		default:
			break;
		}

        if(share != null)
        {
            startActivity(Intent.createChooser(share, getString(R.string.about_box_please_select_app)));
        }
    }

    /**
     * LINK_ONLY gives just the URL, SHORT the app name, sign and URL, LONG the sign, date, full
     * horoscope text, app link and URL.
     */
    private enum MESSAGE_TYPE
    {
        LINK_ONLY,
        SHORT, LONG
    }

	/**
	 * The description is rebuilt from the memory cache as plain text, so an uncached date gives
	 * the "updating" message. The link stays empty when mSignIndex is outside share_url_signs;
	 * otherwise the host, #SIGN, #LANG and #DATE placeholders of share_url are replaced, the date
	 * using underscores as separators.
	 */
	private String getShareText(MESSAGE_TYPE type, boolean forfacebook)
	{
        StringBuilder sb = new StringBuilder();
        String sign = BaseHome.getHoroscopeSign(this, mSignIndex).name;
        String date;
        // getSelectedDate falls back to today, so it never returns null here and the date is
        // always set.
        if(getSelectedDate() != null)
        {
            date = Dates.formatMonthDay(getSelectedDate(), this);
        }
        else
        {
            date = null;
        }
        String description = generateContent(DataManager.getInstance().getHoroscope_from_MemCache(getSelectedDate()), mSignIndex, false);


        String[] share_url_signs = getResources().getStringArray(R.array.share_url_signs);

        String content_lang =  Language.validateCode(this, Settings.getContentLanguage(this));
        String link = "";
        if (mSignIndex >= 0 && mSignIndex < share_url_signs.length) {
            // For Facebook the site host is swapped for the redirect host path; other targets keep
            // the site host.
            link =    getString(R.string.share_url)
                    .replace("www.zodiac-portal.example", forfacebook ? "www.redirect-host.example/fb/links/zodiac-portal" : "www.zodiac-portal.example")
                    .replace("#SIGN", share_url_signs[mSignIndex])
                    .replace("#LANG", content_lang)
                    .replace("#DATE", Tools.formatDateYYYY_MM_DD(getSelectedDate(), "_"));
        }

        switch(type)
        {
            case LINK_ONLY:
                sb.append(link);
                break;
            case SHORT:
            {
                sb.append(getString(R.string.app_name) + ", " + sign + ":").append("\n");
                sb.append(link + " ");
            }

                break;
            case LONG:
            {
                sb.append(sign).append("\n\n");
                if (date != null) {
                    sb.append(date).append("\n\n");
                }
                sb.append(description).append("\n\n");
                // Adds the app link returned by AppLinks for arguments 1 and 3.
                sb.append(AppLinks.getAppLink(1, 3)).append("\n\n");
                if (mSignIndex >= 0 && mSignIndex < share_url_signs.length) {
                    sb.append(link + " ");
                }
            }
                break;
        }



		return sb.toString();
	}



	// Menu handling
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
        // Returns true without inflating; items are built in onPrepareOptionsMenu each time the
        // menu is shown.
        return true;
	}



	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
        super.onPrepareOptionsMenu(menu);
		// Clearing first keeps repeated prepares from adding duplicate items.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_home, menu);

        // When the app store allows no market links, the feedback and more-apps items are hidden.
        if (GarmevioApp.getAppContext().getAppStore().noMarketLinks())
        {
            MenuItem miFeedback = menu.findItem(R.id.menu_home_feedback);
            miFeedback.setVisible(false);
            menu.findItem(R.id.menu_home_more_apps).setVisible(false);
        }
        return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem  item)
	{
		// Returns false for any item not matched, without passing it to the superclass.
		boolean handled = false;

		int item_id = item.getItemId();

		if(item_id == R.id.menu_home_feedback)
		{
            BaseHome.showFeedBack(this);
			handled = true;
		}
		else if(item_id == R.id.menu_home_more_apps)
		{
            BaseHome.showMoreApps(this);
			handled = true;
		}
		else if(item_id == R.id.menu_home_about)
		{
            BaseHome.showAbout(this);
			handled = true;
		}
		else if(item_id == R.id.menu_home_settings)
		{
            BaseHome.showSettings(this);
			handled = true;
		}
		return handled;
	}



	// Listeners
	private View.OnTouchListener mShareViewTouchListener = new View.OnTouchListener(){
		// Handles the home, share and print buttons by touch instead of click: down presses, move
		// tracks whether the finger is inside, and up acts only inside the bounds. Other actions
		// return false and leave the pressed state unchanged.
		@Override
		public boolean onTouch(View v, MotionEvent event){
			boolean handled = false;
	        if(event.getAction() == MotionEvent.ACTION_DOWN){
	           v.setPressed(true);
	           handled = true;
	        }
	        else if(event.getAction() == MotionEvent.ACTION_UP){
	        	// Only if finger is still on the View!
				if(event.getX() >= 0 && event.getY() >= 0 && event.getX() < v.getWidth() && event.getY() < v.getHeight()) {
                    // Matches by identity against the view fields set in findViews.
                    if(v == mShowHome) {
                        showHome();
                    } else if(v == mShareFacebook) {
                        share(ShareHelper.Shares.FACEBOOK);
                    } else if(v == mShareTwitter) {
                        share(ShareHelper.Shares.TWITTER);
                    } else if(v == mShareGooglePlus) {
                        share(ShareHelper.Shares.GOOGLE_PLUS);
                    } else if(v == mShareEmail) {
                        share(ShareHelper.Shares.EMAIL);
                    } else if (v == mShareGeneric) {
                        share(ShareHelper.Shares.GENERAL);
                    } else if (v == mPrint) {
                        printHoroscope();
                    }
				}
	           // Cleared after acting, or after an up outside the bounds, so the button never
	           // stays pressed.
	           v.setPressed(false);
	           handled = true;
	        }
	        else if(event.getAction() == MotionEvent.ACTION_MOVE){
	        	// If finger moved out of button - "unpress" the button
				if(event.getX() < 0 || event.getY() < 0 || event.getX() >= v.getWidth() || event.getY() >= v.getHeight()) {
					v.setPressed(false);
				} else {
					v.setPressed(true);
				}
	            handled = true;
	        }
	        return handled;
	    }
	};



	/**
	 * Reads the new sign and widget flag; getIntent still returns the earlier Intent because
	 * setIntent is not called.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		loadFromIntent(intent);
	}


	
	
	/**
	 * Opens the home activity in a new task and finishes this one, which also resets the stored
	 * date through finish().
	 */
	private void showHome() {
        Intent intentHome = new Intent(this, GarmevioApp.getAppContext().getHomeClass());
        intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentHome);

		// End current activity
		finish();
    }



    public void onSelectLanguage(View v) {
        BaseHome.selectLanguage(this);
    }



    /**
     * Static and shared by all instances; read from outside through isActive().
     */
    private static boolean sIsActive;
    /**
     * Static so the chosen date outlives an instance; null means today.
     */
    private static GregorianCalendar sSelectedDate;

    /**
     * Returns the stored object itself, not a copy, so changing it would change the stored date.
     */
    private GregorianCalendar getSelectedDate() {
        return (sSelectedDate != null) ? sSelectedDate : Dates.getToday();
    }



    /**
     * Stores a clone, so later changes to the calendar's object don't alter the stored date.
     */
    private void setSelectedDate(GregorianCalendar selectedDate) {
        sSelectedDate = (GregorianCalendar) selectedDate.clone();
    }



    private void resetDate() {
        sSelectedDate = null;
    }



    /**
     * Reacts to content-updated broadcasts by checking the last valid horoscope against the
     * current date and language.
     */
    private class HoroscopeBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Can't check against horoscope guid.
            // Must check that displayed horoscope is still: Valid and actual (date and language).
            boolean is_valid = DataManager.isValidAndActual(mLoadedHoroscope
                                                            , getSelectedDate()
                                                            , getCurrentLanguage());
            // Nothing happens while the shown horoscope is still valid, so repeated broadcasts
            // don't reload the WebView.
            if (!is_valid) showContentFromMemCache();
        }
    }



    /**
     * Saves each picked date before rendering, since showContentFromMemCache reads it back through
     * getSelectedDate.
     */
    private CalendarView.OnDateChangeListener mCalendarViewDateChange = new CalendarView.OnDateChangeListener() {
        @Override
        public void onDateChanged(GregorianCalendar selectedGC) {
            setSelectedDate(selectedGC);
            showContentFromMemCache();
        }
    };



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The date is cleared after the superclass handles back; finish() clears it too.
        resetDate();
    }



    @Override
    public void finish() {
        // Cleared so the next time the details open they start at today.
        resetDate();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the share dialog's callbacks would not receive the result.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Needs API level 19 or later and an available print service; the print button is hidden when
     * this is false.
     */
    private boolean isPrintingSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getSystemService(Context.PRINT_SERVICE) != null;
    }



    /**
     * Prints the template as filled by the last render, so the printout matches the shown date and
     * sign, then logs an analytics event.
     */
    private void printHoroscope() {
        PrintDocumentAdapter printDocumentAdapter = new HoroscopePrintDocumentAdapter(mHoroscopePrintTemplate, this);

        HoroscopePrintManager.INSTANCE.printHoroscope(printDocumentAdapter);

        AnalyticsManager.sendEvent("DetailsPrint", "PrintButtonClicked");
    }

    public static boolean isActive() {
        return sIsActive;
    }

}
