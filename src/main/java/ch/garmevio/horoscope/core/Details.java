/*
 * Shows one zodiac sign's horoscope for a chosen day as HTML in a WebView, with a sign image, a
 * calendar for picking the day, and buttons for sharing the text. The chosen day lives in a static
 * field shared by every instance, so it survives recreation and is cleared only on back press or
 * finish. Content comes from HoroscopeManager. While it is not valid for the date and content
 * language, a waiting text is shown and a retry runs every 5 seconds through a Handler, and a
 * local content-update broadcast also triggers a re-check. The sign index and widget origin come
 * from the launching intent, which is re-read in onNewIntent.
 */
package ch.garmevio.horoscope.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.feedback.ShareHelper;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.FlurryManager;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.horoscope.core.app.HoroscopeApp;
import ch.garmevio.horoscope.core.custom_views.CalendarView;
import ch.garmevio.horoscope.core.custom_views.SignOnPlateauView;
import ch.garmevio.horoscope.core.data.DayHoroscope;
import ch.garmevio.horoscope.core.data.Language;
import ch.garmevio.horoscope.core.managers.HoroscopeManager;
import ch.garmevio.horoscope.core.tools.Dates;
import ch.garmevio.horoscope.core.tools.LoadSignBitmaps;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import java.util.GregorianCalendar;

public class Details extends Activity {
	/**
	 * Null means today, as resolved by getStaticDate. The field holds a clone set by
	 * setStaticDate, so later changes to the calendar's own object don't alter it.
	 */
	private static GregorianCalendar sDate = null;// IMPORTANT: static

	/**
	 * Chooses the shape of getShareText's result. LINK_ONLY returns just the URL. SHORT gives the
	 * app name, the sign and the URL. LONG gives the sign, the date, the full decan text, an app
	 * link and the URL.
	 */
	private enum MESSAGE_TYPE {
		LINK_ONLY, SHORT, LONG
	}

	private TextView mDetailsSignName;
	private Button mSelectLanguage;
	private WebView mWebView;
	private ImageView mShowHome;
	private ImageView mShareFacebook;
	private ImageView mShareTwitter;
	private ImageView mShareGooglePlus;
	private ImageView mShareEmail;
	private ImageView mShareGeneric;
	private CalendarView mCalendarView;
	/**
	 * Set only when update() finds a valid horoscope. update_IfInvalidOnly re-checks it against
	 * the current date and language to decide whether to reload.
	 */
	private DayHoroscope mLoadedHoroscope;// The loaded Horoscope
	/**
	 * Taken from the "SignIndex" extra, defaulting to 0. Used to build string keys such as "sign3"
	 * and "dec3_1", and as an index into the share_url_signs array.
	 */
	private int mSignIndex;
	private boolean mFromWidget;
	private SignOnPlateauView mSignOnPlateauView;
	private UiLifecycleHelper uiHelper; // FaceBook
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
	 * the activity exists.
	 */
	private HoroscopeBroadCastReceiver mHoroscopeBroadCastReceiver = new HoroscopeBroadCastReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.details);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		findViews();
		setOnClicks();

		boolean hideGooglePlus = ShareHelper.hideGooglePlusShare(this);
		mShareGooglePlus.setVisibility(hideGooglePlus ? View.GONE : View.VISIBLE);

		mCalendarView.setBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.view_calendar));

		mWebView.setBackgroundColor(Color.TRANSPARENT);

		mCalendarView.setOnDateChangeListener(mCalendarViewDateChange);

		mCalendarView.setMode(GarmevioApp.isPro() ? 2 : 1);

		// Only sets the sign, the widget flag and the calendar date. Content is rendered later by
		// onResume, because mLoadedHoroscope is still null here.
		loadFromIntent(getIntent());

		if (!GarmevioApp.getAppContext().getAppStore().allowChangeAppContentLanguage())
			mSelectLanguage.setVisibility(View.GONE);

		// Register the receiver
		IntentFilter filter = new IntentFilter(
				"ch.garmevio.horoscope.content_updated");
		// Each content update only re-checks validity. Content that is already valid for the date
		// and language is not re-rendered.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mHoroscopeBroadCastReceiver, filter);

		// ___ Facebook

		uiHelper = new UiLifecycleHelper(this, null);
		// The helper must get every lifecycle call (resume, pause, save, activity result, destroy)
		// for Facebook share dialogs to report back.
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from another screen reloads nothing unless the date or the content language
		// makes the loaded horoscope invalid.
		update_IfInvalidOnly();

		// Facebook
		uiHelper.onResume();
	}

	@Override
	protected void onStart() {// Called when the Activity become visible.
		super.onStart();
		FlurryManager.startSession(this, 1);
	}

	@Override
	protected void onStop() {// Called when the Activity is no longer visible.
		super.onStop();
		FlurryManager.endSession(this);
	}

	private void findViews() {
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

	}

	private void setOnClicks() {
		mShowHome.setOnTouchListener(mShareViewTouchListener);
		mShareFacebook.setOnTouchListener(mShareViewTouchListener);
		mShareTwitter.setOnTouchListener(mShareViewTouchListener);
		mShareGooglePlus.setOnTouchListener(mShareViewTouchListener);
		mShareEmail.setOnTouchListener(mShareViewTouchListener);
		mShareGeneric.setOnTouchListener(mShareViewTouchListener);
	}

	/**
	 * Click handling is done by hand. ACTION_DOWN presses the view, ACTION_MOVE keeps it pressed
	 * only while the finger stays inside 0..width by 0..height, and ACTION_UP acts only if
	 * released inside those bounds. For example, a 48x48 icon released at (50, 10) un-presses
	 * without acting.
	 */
	private View.OnTouchListener mShareViewTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = true;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setPressed(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (event.getX() >= 0 && event.getY() >= 0
						&& event.getX() < v.getWidth()
						&& event.getY() < v.getHeight()) {
					if (v == mShowHome) {
						showHome();
					} else if (v == mShareFacebook) {
						share(ShareHelper.Shares.FACEBOOK);
					} else if (v == mShareTwitter) {
						share(ShareHelper.Shares.TWITTER);
					} else if (v == mShareGooglePlus) {
						share(ShareHelper.Shares.GOOGLE_PLUS);
					} else if (v == mShareEmail) {
						share(ShareHelper.Shares.EMAIL);
					} else if (v == mShareGeneric) {
						share(ShareHelper.Shares.GENERAL);
					}
				}
				v.setPressed(false);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (event.getX() < 0 || event.getY() < 0
						|| event.getX() >= v.getWidth()
						|| event.getY() >= v.getHeight()) {
					v.setPressed(false);
				} else {
					v.setPressed(true);
				}
			} else {
				handled = false;
			}
			return handled;
		}
	};

	/**
	 * Used by both onCreate and onNewIntent. The calendar is set from the static date, not from
	 * the intent, so a new intent keeps the previously chosen day. The home icon is shown only for
	 * launches from the widget.
	 */
	private void loadFromIntent(Intent intent) {
		mSignIndex = intent.getIntExtra("SignIndex", 0);
		mFromWidget = intent.getBooleanExtra("FromWidget", false);
		mCalendarView.setDate(getStaticDate());
		mShowHome.setVisibility(mFromWidget ? View.VISIBLE : View.GONE);
	}

	private void update_IfInvalidOnly() {
		boolean is_valid = HoroscopeManager.isValid(mLoadedHoroscope,
				getStaticDate(), getCurrentLanguage());
		if (!is_valid) {
			update();
		}
	}

	private String getCurrentLanguage() {
		return Language.validateCode(this, Settings.getContentLanguage(this));
	}

	/**
	 * A valid horoscope is rendered and remembered. Otherwise null is rendered, which
	 * generateContent turns into the wait/updating text, and a retry is queued 5 s later.
	 */
	private void update() {
		GregorianCalendar date = getStaticDate();
		DayHoroscope horoscope = getHoroscope(date);

		boolean is_valid = HoroscopeManager.isValid(horoscope, date,
				getCurrentLanguage());

		if (is_valid) {
			loadData(mSignIndex, date, horoscope);
			mLoadedHoroscope = horoscope;
		} else// Loading
		{
			loadData(mSignIndex, date, null);
		}

		if (!is_valid) {
			// Request delayed update, in place of any still pending
			mUpdateHandler.removeMessages(0);
			// obtainMessage() gives what = 0, matching removeMessages(0) above. That keeps at most
			// one retry pending however often update() runs.
			Message msg = mUpdateHandler.obtainMessage();
			mUpdateHandler.sendMessageDelayed(msg, 5000L);
		}
	}

	/**
	 * Retries run only while the window has focus. If focus was lost, the retry chain stops and is
	 * restarted by onResume or by the content broadcast.
	 */
	private Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (hasWindowFocus()) {
				update();
			}
			/*
			 * If the user has changed the Tab before this Message is arrived we
			 * will not update
			 */
		}
	};

	private void loadData(int sign, GregorianCalendar date,
			DayHoroscope horoscope) {
		// The key is "sign" plus the index, e.g. "sign3" for index 3. The trailing space in the
		// label is part of the displayed text.
		String signStr = Tools.getString("sign" + sign);
		setTitle(signStr);
		mDetailsSignName.setText(signStr + " ");

		// Sign
		mSignOnPlateauView.setBitmaps(
				LoadSignBitmaps.loadSign(this, mSignIndex, LoadSignBitmaps.LARGE), BitmapFactory
						.decodeResource(getResources(),
								R.drawable.view_plateau));

		generateHTML(sign, date, horoscope);
	}

	private void generateHTML(int sign, GregorianCalendar date,
			DayHoroscope horoscope) {
		final float defaultBodyTextSizeEm = 1.1f;
		final float defaultTitleTextSizeEm = 1.3f;

		// The HTML header style
		float bodyTextSizeEm = defaultBodyTextSizeEm;
		float titleTextSizeEm = defaultTitleTextSizeEm;

		// Language specifics
		String lang = Language.validateCode(this,
				Settings.getContentLanguage(this));
		// For Japanese, Korean and Chinese both sizes are scaled by 1.25: body 1.1em becomes
		// 1.375em and title 1.3em becomes 1.625em. Line height is body times 1.15, e.g. 1.1 × 1.15
		// ≈ 1.265em.
		boolean isLangAsianLanguage = lang.equals("ja") || lang.equals("ko")
				|| lang.equals("zh");

		if (isLangAsianLanguage) {
			bodyTextSizeEm = bodyTextSizeEm * 1.25f;
			titleTextSizeEm = titleTextSizeEm * 1.25f;
		}

		// Generate HTML HEAD-->
		String htmlHead = "<html><head><meta http-equiv='Content-Type'" +
				" content='text/html; charset=utf-8'/><style type='text/css'>" +
				".subtitle{color:#FF8; font-weight:bold;" +
				"padding-bottom:1em;} .decandt {opacity:0.7;} h1 " +
				"{font-size:" + titleTextSizeEm + "em;margin:0;} " + "p {margin-bottom:32px;}" +
				"</style></head><body style='background-color: transparent;" +
				"color:white;font-family:Helvetica;font-size:" + bodyTextSizeEm + "em;" +
				"line-height:" + (bodyTextSizeEm * 1.15) + "em;'>";

		// Identical to htmlHead except for the opaque #000D19 body background. That is the same
		// colour the fallback branch paints on the root layout, so page and layout blend.
		String htmlHead_NoTransp = "<html><head><meta http-equiv='Content-Type'" +
				" content='text/html; charset=utf-8'/><style type='text/css'>" +
				".subtitle{color:#FF8; font-weight:bold;" +
				"padding-bottom:1em;} .decandt {opacity:0.7;} h1 " +
				"{font-size:" + titleTextSizeEm + "em;margin:0;} " + "p {margin-bottom:32px;}" +
				"</style></head><body style='background-color: #000D19;" +
				"color:white;font-family:Helvetica;font-size:" + bodyTextSizeEm + "em;" +
				"line-height:" + (bodyTextSizeEm * 1.15) + "em;'>";

		// Generate HTML content-->
		String htmlContent = generateContent(horoscope, sign, true);

		// Bug around WebView transparency on hardware acceleration
		// ---------------------------------------------------------------------
		mWebView.loadData("", "text/html", "UTF-8");
		// Blocks the UI thread for 10 ms between the blank load and the real one; an interruption
		// is ignored.
		try {
			Thread.sleep(10);
		} catch (Exception e) {
		}
		// ---------------------------------------------------------------------

		/* Known Bug around WebView transparency on hardware acceleration:
		 * without it and on well known brands the transparent page is used,
		 * otherwise the page and root layout get an opaque background.
		 */
		if (!Tools.hasBug_WebViewTransparency_On_HardwareAcceleration()
				&& Tools.isWellKnownBrand()) {
			// No base URL and an empty history URL. The transparent page is used only when both
			// conditions hold, and every other device gets the opaque page.
			mWebView.loadDataWithBaseURL(null,
					htmlHead + htmlContent + "</body></html>", "text/html",
					"utf-8", "");
		} else {
			mWebView.loadDataWithBaseURL(null,
					htmlHead_NoTransp + htmlContent + "</body></html>",
					"text/html", "utf-8", "");
			findViewById(R.id.mRootLayout).setBackgroundColor(0xFF000d19);
		}
	}

	private DayHoroscope getHoroscope(GregorianCalendar date) {
		return HoroscopeManager.getInstance(this).getHoroscope(
				date);
	}

	/**
	 * html = true produces markup for the WebView, and false produces plain share text where each
	 * tag becomes a newline. A null horoscope yields the wait text, an error horoscope yields its
	 * message, and otherwise three decan sections are built.
	 */
	private String generateContent(DayHoroscope horoscope, int sign, boolean html) {
		StringBuilder htmlContent = new StringBuilder();

		if (horoscope == null) {
			htmlContent.append(getString(R.string.wait) + " "
					+ getString(R.string.updating));
		} else if (horoscope.isError()) {
			htmlContent.append(horoscope.getErrorMessage());
		} else {
			int skip_next = 0;

			// The decans
			for (int i = 0; i < 3; i = i + skip_next + 1) {
				skip_next = 0;
				String decanNumber = Tools
						.getString("decan_" + (i + 1));
				// The key is "dec" + sign + "_" + decan number, e.g. "dec4_1" for sign 4, first
				// decan.
				String decanDate = Tools.getString("dec" + sign + "_" + (i + 1));

				// Merge
				for (int j = i + 1; j < 3; j++) {
					// Decans merge only when both title and text are equal, and only in a row: the
					// first decan that differs ends the merge. Each merged decan adds an "& " line
					// to the number and the date range.
					if (horoscope.signData[sign].decanData[i].title
							.equals(horoscope.signData[sign].decanData[j].title)) {
						if (horoscope.signData[sign].decanData[i].text
								.equals(horoscope.signData[sign].decanData[j].text)) {
							++skip_next;
							decanNumber += (html ? "<br>" : "\n") + "& "
									+ Tools.getString("decan_" + (j + 1));
							decanDate += (html ? "<br>" : "\n")
									+ "& "
									+ Tools.getString("dec" + sign + "_"
											+ (j + 1));
							continue;
						}
					}
					// Reached when the title or the text differs, ending the run of merged decans.
					break;
				}

				// Decan item
				htmlContent.append(html ? "<h3>" : "\n");
				htmlContent.append(decanNumber);
				htmlContent.append(html ? "</h3>" : "\n");

				String spanOpen = html ? "<span class='decandt'>" : "\n";
				try {
					htmlContent.append(spanOpen); // <span
													// class='decandt'>
					String formattedDate = getString(R.string.decanate_date)
							.replace("#1", decanDate);
					htmlContent.append(formattedDate);
					htmlContent.append(html ? "</span>" : "\n");
				} catch (Exception e) {
					htmlContent.append("ERROR");
				}
				try {
					htmlContent.append(html ? "<p>" : "\n");
					htmlContent.append(html ? "<span class='subtitle'>" : "\n");
					// Any exception here, such as a missing sign or decan entry, writes one ERROR
					// line naming sign and decan instead of aborting the whole page.
					htmlContent.append(horoscope.signData[sign].decanData[i].title);
					htmlContent.append(html ? "</span><br/>" : "\n");
					htmlContent.append(horoscope.signData[sign].decanData[i].text);
					htmlContent.append(html ? "</p>" : "\n");
				} catch (Exception e) {
					htmlContent.append("ERROR: sign=" + sign + " decan=" + i);
				}
			}
		}
		return htmlContent.toString();
	}

	/**
	 * Facebook is handed to ShareHelper with a link, a short description and a picture URL, and
	 * leaves intent null so no chooser opens. Every other target builds an intent shown through a
	 * chooser.
	 */
	private void share(ShareHelper.Shares shareTo) {
		boolean is_pro = GarmevioApp.isPro();
		// Used as the subject line for the email and generic shares.
		String appName = getString(is_pro ? R.string.app_name_pro : R.string.app_name_free) + " (Android)";

		Intent intent = null;
		String shareText;
		switch (shareTo) {
		case FACEBOOK:
			String link = getShareText(MESSAGE_TYPE.LINK_ONLY, true);
			String description = getShareText(MESSAGE_TYPE.SHORT, false);
			String pictureURL = ((HoroscopeApp)getApplication()).getSharePictureURL();
			ShareHelper.facebookShare(this, uiHelper, link, description, pictureURL);
			break;
		case TWITTER:
			shareText = getShareText(MESSAGE_TYPE.SHORT, false);
			intent = ShareHelper.generateTwitIntents(this, shareText);
			break;
		case GOOGLE_PLUS:
			shareText = getShareText(MESSAGE_TYPE.SHORT, false);
			intent = ShareHelper.generateGooglePlusIntent(this, shareText);
			break;
		case EMAIL:
			String recepient = "";
			// A mailto URI with an empty recipient, so the user enters the address in the mail
			// app.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
					recepient, null));
			shareText = getShareText(MESSAGE_TYPE.LONG, false);
			intent.putExtra(Intent.EXTRA_SUBJECT, appName);
			intent.putExtra(Intent.EXTRA_TEXT, shareText);
			break;
		case GENERAL:
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			shareText = getShareText(MESSAGE_TYPE.LONG, false);
			intent.putExtra(Intent.EXTRA_SUBJECT, appName);
			intent.putExtra(Intent.EXTRA_TEXT, shareText);
			break;
		}

		if (intent != null) {
			startActivity(Intent.createChooser(intent,
					getString(R.string.about_box_please_select_app)));
		}
	}

	/**
	 * Fetches the horoscope for the static date anew rather than using mLoadedHoroscope. If
	 * content is still loading, the shared text is the wait message. The URL stays "" when
	 * mSignIndex is outside share_url_signs, so LINK_ONLY then returns an empty string.
	 */
	private String getShareText(MESSAGE_TYPE type, boolean facebook) {
		StringBuilder sb = new StringBuilder();

		String sign = Home.getHoroscopeSign(this, mSignIndex).name;
		String date = getStaticDate() == null ? null : Dates.formatMonthDay(
				this.getStaticDate(), this);

		DayHoroscope horoscope = getHoroscope(getStaticDate());

		String content = generateContent(horoscope, mSignIndex, false);

		// Create URL
		String url = "";

		// Build the share links
		String[] share_url_signs = getResources().getStringArray(
				R.array.share_url_signs);

		String lang = Language.validateCode(this,
				Settings.getContentLanguage(this));

		if (mSignIndex >= 0 && mSignIndex < share_url_signs.length) {

			url = getString(R.string.share_url);

			// Overwrite URL host for Facebook
			url = url.replace("www.astrology-planet.com",
					facebook ? "www.share-links.example/fb/links/horoscope"
							: "www.astrology-planet.com")
					.replace("#SIGN", share_url_signs[mSignIndex])
					.replace("#LANG", lang)
					.replace("#DATE",
							Tools.formatDateYYYY_MM_DD(getStaticDate(), "_"));
		}

		switch (type) {
		case LONG:
			sb.append(sign).append("\n\n");
			if (date != null)
				sb.append(date).append("\n\n");
			sb.append(content).append("\n\n");
			sb.append(AppLinks.getAppLink(1, 3)).append("\n\n");
			if (mSignIndex >= 0 && mSignIndex < share_url_signs.length)
				sb.append(url + " ");
			break;
		case LINK_ONLY:
			return url;
		case SHORT:
			// The short form uses the free app name even in the pro build.
			sb.append(getString(R.string.app_name_free) + ", " + sign + ":")
					.append("\n");
			sb.append(url + " ");
			break;
		}

		return sb.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is built in onPrepareOptionsMenu
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		boolean handled = true;

		// The menu is cleared and re-inflated on each prepare, so hidden items do not carry over
		// between openings. Feedback and more-apps are hidden when the store disallows market
		// links.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_home, menu);

		// Handle Market items
		if (GarmevioApp.getAppContext().getAppStore().noMarketLinks()) {
			menu.findItem(R.id.menu_home_feedback)
					.setVisible(false);
			menu.findItem(R.id.menu_home_more_apps)
					.setVisible(false);
		}

		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		int item_id = item.getItemId();

		if (item_id == R.id.menu_home_feedback) {
			Home.showFeedBack(this);
		} else if (item_id == R.id.menu_home_more_apps) {
			Home.showMoreApps(this);
		} else if (item_id == R.id.menu_home_about) {
			Home.showAbout(this);
		} else if (item_id == R.id.menu_home_settings) {
			Home.showSettings(this);
		} else {
			handled = false;
		}

		return handled;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		loadFromIntent(intent);
	}

	/**
	 * NEW_TASK lets the home screen start from a widget-launched task. finish() also clears the
	 * static date.
	 */
	private void showHome() {
		Intent intentHome = new Intent(this, getHomeClass());
		intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentHome);
		finish();
	}

	/**
	 * The pro check runs after the free check, so pro wins if both flags are set. Null is returned
	 * when neither flag is set or the class is not found.
	 */
	private Class<?> getHomeClass() {
		Class<?> ret = null;
		try {
			if (GarmevioApp.isFree())
				ret = Class.forName("ch.garmevio.horoscope.free.HomeFree");
			if (GarmevioApp.isPro())
				ret = Class.forName("ch.garmevio.horoscope.core.Home");
		} catch (ClassNotFoundException e) {
			// Nothing TO be done here.
		}

		return ret;
	}

	/**
	 * A newly selected language appears once validity is re-checked, because it compares against
	 * the current content language.
	 */
	public void onSelectLanguage(View view) {
		Home.selectLanguage(this);
	}

	// Data methods

	// Static Date is the date the calendar was last set to
	private GregorianCalendar getStaticDate() {
		// Today is computed on every call, so an unset date follows the day change.
		return sDate != null ? sDate : Dates.getToday();
	}

	private void setStaticDate(GregorianCalendar date) {
		sDate = (GregorianCalendar) date.clone();
	}

	private void resetDate() {
		sDate = null;
	}

	/**
	 * The date must be stored before update(), which reads it back through getStaticDate.
	 */
	private CalendarView.OnDateChangeListener mCalendarViewDateChange = new CalendarView.OnDateChangeListener() {
		@Override
		public void onDateChanged(GregorianCalendar date) {
			setStaticDate(date);// IMPORTANT
			update();
		}
	};

	private class HoroscopeBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			update_IfInvalidOnly();
		}
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Together with finish(), this makes the next Details screen open on today's date.
		resetDate();
	}

	@Override
	protected void onUserLeaveHint() {
		// When launched from the widget, leaving with the home key closes this screen and clears
		// the chosen date.
		if (mFromWidget)
			finish();
	}

	@Override
	public void finish() {
		// Clear the static instance of selected date!
		resetDate();
		super.finish();
	}

	// ___ FACEBOOK
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Errors are shown as a long toast and logged. On completion, the gesture "cancel" shows
		// the cancel toast, and any other value, even a missing one, shows the shared toast.
		uiHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {
					@Override
					public void onError(
							FacebookDialog.PendingCall pendingCall,
							Exception error, Bundle data) {
						Resources r = getResources();
						String errorMessage = r
								.getString(R.string.facebook_share_error)
								+ " " + error.toString();
						Toast.makeText(Details.this, errorMessage,
								Toast.LENGTH_LONG).show();
						Log.e("Activity",
								String.format("Error: %s", error.toString()));
					}

					@Override
					public void onComplete(
							FacebookDialog.PendingCall pendingCall, Bundle data) {
						String completionGesture = data
								.getString("com.facebook.platform.extra.COMPLETION_GESTURE");
						if ("cancel".equals(completionGesture)) {
							Toast.makeText(Details.this,
									R.string.facebook_share_cancel,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(Details.this,
									R.string.facebook_share_shared,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHoroscopeBroadCastReceiver);
	}

}
