/*
 * Shows one zodiac sign's details for a chosen date. The sign index and the widget flag come from
 * the launching intent, and the date is kept in a static field shared by all instances. refresh()
 * fetches the horoscope for that date from HoroscopeManager and renders it into HTML for the
 * WebView through showSign, loadContent and buildDetailsText. Refresh runs on resume, on a
 * calendar date change, and on a local content-updated broadcast received while resumed. The same
 * details text feeds the share intent as plain text and the print helper as HTML, and finishing
 * clears the shared date so a later opening starts from today.
 */
package horoscope.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import analytics.Analytics;
import base.BaseActivity;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.horoscope.core.Settings;
import ch.garmevio.horoscope.core.custom_views.CalendarView;
import ch.garmevio.horoscope.core.custom_views.SignOnPlateauView;
import ch.garmevio.horoscope.free.R;
import config.AppConfig;
import events.EventBus;
import helpers.RandomHelper;
import manager.HoroscopeManager;
import model.Horoscope;
import model.LanguageHelper;
import print.PrintHelper;
import share.ShareTarget;
import tasks.PrintTask;
import util.DateUtils;
import util.SignImages;

import java.util.Arrays;
import java.util.GregorianCalendar;

/**
 * Displays the horoscope details for a given sign (aquarius, pisces, aries, ...). The sign index
 * is passed as an extra in the intent.
 */
public abstract class DetailsActivity extends BaseActivity {

    // Objects and widgets
    d4.a_2 adManager;
    /**
     * Assigned in onCreate and handed every result that reaches onActivityResult, so it must exist
     * before any started activity returns.
     */
    g3.a_2 resultHandler;
    /**
     * Holds only the last horoscope that refresh found up to date. It keeps its old value while a
     * stale horoscope or the wait text is on screen, and the update receiver compares against it.
     */
    private Horoscope horoscope;

    /**
     * Read from the "SignIndex" extra, defaulting to 0. It picks the sign's string resources and
     * image, indexes horoscope.signs, and indexes the share URL array.
     */
    private int signIndex;
    /**
     * Static, so a picked date survives a new intent and a new instance. Null means today,
     * resolved on each read by getSelectedDate, and only clones are ever stored here.
     */
    private static GregorianCalendar selectedDate = null;
    // Whether the intent that opened this activity came from a widget
    private boolean fromWidget;
    /**
     * Static, so it reflects the latest onResume or onPause of any instance; it is exposed through
     * isResumed().
     */
    private static boolean resumed = false; // whether an instance is currently "on screen"
    /**
     * Created only when a print service exists. Each use below is guarded by hasPrintService(),
     * because otherwise it stays null.
     */
    private PrintHelper printer;

    private CalendarView calendarView;
    private TextView signNameView;
    private Button languageButton;
    private SignOnPlateauView signPlateauView;
    private WebView webView;
    private ImageView homeButton;
    private ImageView facebookButton, twitterButton, emailButton, genericShareButton;
    private ImageView printButton;

    // Bind the views
    private void bindViews() {
        // Must run after setContentView and before bindTouchListeners and handleIntent, which
        // dereference these fields.
        calendarView = findViewById(R.id.mCalendarView);
        signNameView = findViewById(R.id.mDetailsSignName);
        languageButton = findViewById(R.id.mSelectLanguage);
        signPlateauView = findViewById(R.id.mSignOnPlateauView);
        webView = findViewById(R.id.mWebView);
        homeButton = findViewById(R.id.mShowHome);
        facebookButton = findViewById(R.id.mShareFacebook);
        twitterButton  = findViewById(R.id.mShareTwitter);
        emailButton = findViewById(R.id.mShareEmail);
        genericShareButton = findViewById(R.id.mShareGeneric);
        printButton = findViewById(R.id.mPrint);
    }

    // Do whatever is needed for the touch listener
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            // Emulates a click by hand. Down shows the button pressed, and up runs the button's
            // action only if the release point lies inside the view. The bounds are 0 <= x < width
            // and 0 <= y < height, so lifting at exactly x == width does nothing.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                view.setPressed(true);
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (ev.getX()>=0 && ev.getY()>=0 && ev.getX()<view.getWidth() && ev.getY()<view.getHeight()) {
                    if (view == homeButton) {
                        openHomeScreen();
                    } else if (view == facebookButton)  {
                        share(ShareTarget.GENERAL);
                    } else if (view == twitterButton) {
                        share(ShareTarget.GENERAL);
                    } else if (view == emailButton) {
                        share(ShareTarget.GENERAL);
                    } else if (view == genericShareButton) {
                        share(ShareTarget.GENERAL);
                    } else if (view == printButton) {
                        printDetails();
                    }
                }
                // The pressed state is cleared on every up, whether or not an action ran.
                view.setPressed(false);
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // Dragging outside un-presses the view and dragging back re-presses it, using the
                // same bounds as the up check, so the look tells whether a release would act.
                if (ev.getX()<0 || ev.getY()<0 || ev.getX()>=view.getWidth() || ev.getY()>=view.getHeight()) {
                    view.setPressed(false);
                } else {
                    view.setPressed(true);
                }
            } else {
                // Any other action, cancel included, is not consumed and leaves the pressed state
                // as it was.
                return false;
            }
            return true;
        }
    };

    // Bind the touch listener
    private void bindTouchListeners() {
        // All six buttons share one listener, which tells them apart by identity comparison.
        homeButton.setOnTouchListener(touchListener);
        facebookButton.setOnTouchListener(touchListener);
        twitterButton.setOnTouchListener(touchListener);
        emailButton.setOnTouchListener(touchListener);
        genericShareButton.setOnTouchListener(touchListener);
        printButton.setOnTouchListener(touchListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details);
        // Allow the activity to be shown over the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Build print helper
        if (hasPrintService()) printer = new PrintHelper();
        // Bind views
        bindViews();
        bindTouchListeners();
        // Hidden under the same condition that leaves printer null, so printDetails cannot be
        // reached without a printer.
        if (!hasPrintService()) printButton.setVisibility(View.GONE);
        calendarView.setBitmap(BitmapFactory.decodeResource(getResources(), 2131231176));
        webView.setBackgroundColor(Color.TRANSPARENT);
        calendarView.setOnDateChangeListener(dateChangeListener);
        // The calendar mode is chosen by whether AppConfig reports a tablet.
        calendarView.setMode( AppConfig.getInstance().isTablet() ? 2 : 1 );
        // Analyse intent
        handleIntent(getIntent());
        // The language button stays visible only when the app's features allow a language choice.
        if (!AppConfig.getInstance().getFeatures().isLanguageSelectable()) {
            languageButton.setVisibility(View.GONE);
        }
        resultHandler = g3.a_2.a_3.a();
        adManager = new d4.a_2(this);
        adManager.b(resultHandler, new g3.b_2(){

        });
    }

    // Do needed things when the sign must be changed
    private void handleIntent(Intent intent) {
        // Determine the intent that called us, and which sign needs to be displayed
        signIndex = intent.getIntExtra("SignIndex",0);
        // Defaults to false when the extra is missing.
        fromWidget = intent.getBooleanExtra("FromWidget",false);
        // Shows the shared selected date, or today, so a new intent keeps a date picked earlier.
        calendarView.setDate(getSelectedDate());
        // The home button is visible only for widget launches; pressing it starts the home
        // activity and finishes this one.
        homeButton.setVisibility(!fromWidget ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated here; the menu is rebuilt in onPrepareOptionsMenu each time it is
        // about to be shown.
        return true;
    }

    /**
     * Public with a single View parameter, the signature Android requires for an onClick handler
     * named in a layout.
     */
    public void onSelectLanguage(View view) {
        BaseAdHomeActivity.selectLanguage(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Populate the menu with the home screen items
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Hide Feedback and more apps in premium mode
        if (AppConfig.getInstance().getFeatures().isPremium()) {
            menu.findItem(R.id.menu_home_feedback).setVisible(false);
            menu.findItem(R.id.menu_home_more_apps).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle clicks on menu items
        int itemId = item.getItemId();
        // Each known item is consumed by returning true; any other id returns false so the system
        // can handle it.
        if (itemId == R.id.menu_home_feedback) {
            BaseAdHomeActivity.sendFeedback(this);
            return true;
        } else if (itemId == R.id.menu_home_more_apps) {
            BaseAdHomeActivity.openMoreApps(this);
            return true;
        } else if (itemId == R.id.menu_home_about) {
            BaseAdHomeActivity.openAbout(this);
            return true;
        } else if (itemId == R.id.menu_home_settings) {
            BaseAdHomeActivity.openSettings(this);
            return true;
        }
        return false;
    }

    /**
     * Active only between onResume and onPause. On a broadcast it refreshes only if
     * HoroscopeManager says the remembered horoscope needs an update for the current date and
     * language.
     */
    private class ContentUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (HoroscopeManager.needsUpdate(horoscope, getSelectedDate(), getLanguage())) {
                refresh();
            }
        }
    }

    /**
     * One instance is kept for the activity's lifetime, so onPause unregisters the same object
     * onResume registered.
     */
    private ContentUpdateReceiver updateReceiver = new ContentUpdateReceiver();

    /**
     * Has three outcomes. An up-to-date horoscope is shown and remembered. A stale one that
     * carries a message is shown but not remembered. Anything else shows null, which
     * buildDetailsText turns into the wait and updating text.
     */
    private void refresh() {
        // Get horoscope from manager
        GregorianCalendar date = getSelectedDate();
        Horoscope horo = HoroscopeManager.getInstance().getHoroscope(date);
        if (!HoroscopeManager.needsUpdate(horo, date, getLanguage())) {
            showSign(signIndex, date, horo);
            horoscope = horo;
        } else {
            if (horo != null && horo.hasMessage()) {
                showSign(signIndex, date, horo);
            } else {
                showSign(signIndex, date, null);
            }
        }

    }

    // Display a horoscope
    private void showSign(int signNum, GregorianCalendar date, Horoscope horoscope) {
        // Set the page title
        String signName = Tools.getStringByName("sign" + signNum);
        // The name comes from a string looked up by name; sign index 3, for example, reads
        // "sign3".
        setTitle( signName );
        // Send the title to the printer, if present
        if (hasPrintService()) {
            // Guarded because printer is null without a print service.
            printer.setSignName(signName);
        }
        // Write the name of the sign at the top
        signNameView.setText( signName + " " );
        // Add the sign image on a plateau
        signPlateauView.setBitmaps(SignImages.getSignImage(this, signIndex, 2),
                BitmapFactory.decodeResource(getResources(), 2131231177)
        );
        // Insert the text in the web view
        loadContent(signNum, date, horoscope);
    }

    // Get the sign data and sign detail text and load it into the web page which is shown to the
    // user.
    private void loadContent(int signNum, GregorianCalendar date, Horoscope horoscope) {
        // Get font size, depending on the language
        float fontSize;
        // Sizes are in em. Korean, Chinese and Japanese content codes get 1.375 and 1.625, and
        // every other code gets 1.1 and 1.3.
        float lineSize;
        String lang = LanguageHelper.getLanguageCode(this, Settings.getContentLanguage(this));
        String[] asianLanguages = {"ko", "zh", "ja"};
        boolean asian = Arrays.asList(asianLanguages).contains(lang);
        if (asian) {
            // If language is Asian (Chinese, Korean, Japanese), use a larger size
            fontSize = 1.375f;
            lineSize = 1.625f;
        } else {
            // otherwise use 1.1 and 1.3
            fontSize = 1.1f;
            lineSize = 1.3f;
        }
        // Line height is 1.15 times the font size: about 1.265em for 1.1 and about 1.581em for
        // 1.375. lineSize only sets the h1 font size.
        double lineHeight = fontSize * 1.15;
        // Used when the device supports transparency, so the layout behind the WebView shows
        // through the page.
        final String transparent_color_template =
                "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>" +
                        "<style type='text/css'>" +
                            ".subtitle{color:#FF8; font-weight:bold;padding-bottom:1em;} " +
                            ".decandt {opacity:0.7;} " +
                            "h1 {font-size:"+lineSize+"em;margin:0;} " +
                            "p {margin-bottom:32px;}" +
                        "</style>" +
                        "</head>"+
                        "<body style='background-color: transparent;color:white;font-family:Helvetica;font-size:" + fontSize + "em;line-height:" + lineHeight + "em;'>";
        // Matches the transparent template in every respect except the body background, a solid
        // #000D19.
        final String color_template =
                "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>" +
                        "<style type='text/css'>" +
                            ".subtitle{color:#FF8; font-weight:bold;padding-bottom:1em;} " +
                            ".decandt {opacity:0.7;} " +
                            "h1 {font-size:"+lineSize+"em;margin:0;} " +
                            "p {margin-bottom:32px;}" +
                        "</style>" +
                        "</head>"+
                        "<body style='background-color: #000D19;color:white;font-family:Helvetica;font-size:" + fontSize + "em;line-height:" + lineHeight + "em;'>";
        // Get HTML version of the details text
        final String details = buildDetailsText(horoscope, signNum, true);
        // Clear text in WebView
        webView.loadData("", "text/html", "UTF-8");
        // Wait a few moments for the data to properly display
        try {
            // The WebView is blanked and the thread pauses 10 ms before the real page is loaded;
            // an interruption of the pause is ignored.
            Thread.sleep(10);
        } catch (Exception ex) {}
        // Load data in the WebView
        if (!Tools.isTransparencySupported()) {
            // Opaque background
            String content = color_template + details + "</body></html>";
            // With a null base URL the page loads as about:blank. The root layout is painted the
            // same #000D19 as the page body so the two blend.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", "");
            findViewById(R.id.mRootLayout).setBackgroundColor(0xFF000D19);
        } else {
            // Use a transparent background for the WebView
            String content = transparent_color_template + details + "</body></html>";
            // The root layout's background is left as it is here.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", "");
        }
        if (hasPrintService()) {
            // Send the details text to the printer, along with other printing settings
            printer.setDetailsText(details);
            // The printer gets the same HTML text, plus the month and day read back from the
            // calendar view rather than from the date object.
            printer.setSignIndex(signNum);
            printer.setMonth(calendarView.getMonth());
            printer.setDay(calendarView.getDay());
        }
    }

    // Get the horoscope's text
    private String buildDetailsText(Horoscope horoscope, int signNum, boolean toHtml) {
        // Returns the wait text for null, the horoscope's message if it has one, and otherwise up
        // to three decan sections from horoscope.signs[signNum]. toHtml chooses between tags and
        // newlines.
        StringBuilder details = new StringBuilder();

        if (horoscope==null) {
            details.append(getString(R.string.wait) + " " + getString(R.string.updating));
        } else if (horoscope.hasMessage()) {
            details.append(horoscope.getMessage());
        } else {
            // Insert three decans
            for(int decan=0; decan<3; decan++) {
                // Insert decan name
                details.append(toHtml ? "<h3>" : "\n");
                // Looked up by name. For signNum 2 and the second decan these read "decan_2" and
                // "dec2_2".
                String title = Tools.getStringByName("decan_"+(decan+1));
                String date = Tools.getStringByName("dec" + signNum + "_" + (decan+1));
                int d = 0;
                // Looks only at the decans after the current one, up to the first that differs. A
                // later decan with the same name and the same description is folded into this
                // heading, and its title and date are joined with "& ".
                for(int i=decan+1; i<3; i++) {
                    if (horoscope.signs[signNum].decans[decan].name.equals(horoscope.signs[signNum].decans[i].name) && horoscope.signs[signNum].decans[decan].description.equals(horoscope.signs[signNum].decans[i].description)) {
                        // d counts folded decans so the outer loop skips them. If decans 0 and 1
                        // match and 2 differs, d is 1, the heading reads decan_1 & decan_2, and
                        // the next pass starts at decan 2. Decans 0 and 2 never fold if decan 1
                        // differs.
                        d++;
                        title = title + (toHtml ? "<br>" : "\n") + "& " + Tools.getStringByName("decan_"+(i+1));
                        date = date + (toHtml ? "<br>" : "\n") + "& " + Tools.getStringByName("dec" + signNum + "_" + (i+1));
                    } else {
                        break;
                    }
                }
                details.append(title);
                details.append(toHtml ? "</h3>" : "\n");
                // Insert decan date
                String newline = (toHtml ? "<span class='decandt'>" : "\n");
                try {
                    details.append(newline);
                    // The date replaces each "#1" in the decanate_date string. A failure writes
                    // ERROR in its place, and building goes on.
                    details.append(getString(R.string.decanate_date).replace("#1", date));
                    details.append(toHtml ? "</span>" : "\n");
                } catch (Exception ex) {
                    details.append("ERROR");
                }
                // Insert both decan name and description
                try {
                    // If an exception occurs partway, whatever was appended before it stays,
                    // followed by an error note naming the sign and decan.
                    details.append(toHtml ? "<p>" : "\n");
                    details.append(toHtml ? "<span class='subtitle'>" : "\n");
                    details.append(horoscope.signs[signNum].decans[decan].name);
                    details.append(toHtml ? "</span><br/>" : "\n");
                    details.append(horoscope.signs[signNum].decans[decan].description);
                    details.append(toHtml ? "</p>" : "\n");
                } catch (Exception ex) {
                    details.append("ERROR: sign="+signNum+" decan="+decan);
                }
                // Next decan!
                decan += d;
            }
        }
        return details.toString();
    }

    /**
     * Starts the configured home activity in a new task, then finishes this one; finish() also
     * clears the shared date.
     */
    private void openHomeScreen() {
        Intent intent = new Intent(this, AppConfig.getInstance().getHomeActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * LINK_ONLY yields just the URL, SHORT the app name, sign name and URL, and LONG the full
     * plain-text details.
     */
    private static enum ShareMode {
        LINK_ONLY, SHORT, LONG
    }

    /**
     * Fetches the horoscope again from HoroscopeManager for the selected date rather than using
     * the field, and renders it without HTML.
     */
    private String buildShareText(ShareMode mode, boolean isFacebook) {
        StringBuilder text = new StringBuilder();

        String signName = BaseAdHomeActivity.getSignData(this, signIndex).name;
        String longDate = getSelectedDate() != null
                ? DateUtils.formatDate(getSelectedDate(), this)
                : null;
        String details = buildDetailsText(HoroscopeManager.getInstance().getHoroscope(getSelectedDate()), signIndex, false); // Not HTML

        // Build URL
        String[] segnoInternet = getResources().getStringArray(R.array.share_url_signs);
        String language = LanguageHelper.getLanguageCode(this, Settings.getContentLanguage(this));
        String url = "";
        // The URL is built only when signIndex fits the share_url_signs array; otherwise it stays
        // an empty string.
        if (signIndex >= 0 && signIndex < segnoInternet.length) {
            String baseUrl = getString(R.string.share_url);
            // Only the host part of the share URL is rewritten for the Facebook case.
            if (isFacebook) {
                baseUrl = baseUrl.replace("www.zodiac-site.example", "www.appstudio.example/fb/links/zodiac-site");
            }
            // Fills in the sign's URL segment, the content language code, and the selected date
            // formatted with "_" as separator.
            url= baseUrl.replace("#SIGN", segnoInternet[signIndex]).replace("#LANG", language).replace("#DATE", Tools.formatDate(getSelectedDate(), "_"));
        }

        switch (mode) {
            case LINK_ONLY: {
                text.append(url);
                break;
            }
            case LONG: {
                text.append(signName).append("\n\n");
                if (longDate != null) {
                    text.append(longDate).append("\n\n");
                }
                text.append(details).append("\n\n");
                text.append(RandomHelper.randomInt(1, 3)).append("\n\n");
                // Appended only when a URL was built, followed by one space.
                if (signIndex >= 0 && signIndex < segnoInternet.length) {
                    text.append(url + " ");
                }
                break;
            }
            case SHORT:
            {
                text.append(getString(R.string.app_name) + ", " + signName + ":");
                text.append("\n");
                // Unlike LONG, this appends the URL even when it is empty.
                text.append(url + " ");
                break;
            }
        }

        return text.toString();
    }

    // Share the horoscope text through an app chosen by the user
    private void share(ShareTarget target) {
        // Every call builds LONG text for a non-Facebook URL. The subject is the app name plus "
        // (Android)", and a chooser lets the user pick the receiving app.
        String shareTitle = getString(R.string.app_name) + " (Android)";
        ShareMode shareMode = ShareMode.LONG;
        target.ordinal();
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        String shareText = buildShareText(shareMode, false);
        String extraSubject = Intent.EXTRA_SUBJECT;
        i.putExtra(extraSubject, shareTitle);
        i.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(i, getString(R.string.about_box_please_select_app)));
    }

    private void printDetails() {
        // Posts the print work as a PrintTask on the event bus rather than printing here, then
        // logs the click.
        PrintTask task = new PrintTask(printer, this);
        EventBus.INSTANCE.post(task);
        Analytics.logEvent(this,"DetailsPrint","PrintButtonClicked");
    }

    @Override
    protected void onResume() {
        // Registers the receiver before reload() and refresh(), so an update broadcast sent
        // afterwards while resumed reaches this screen.
        super.onResume();
        // Register receiver
        IntentFilter intentFilter = new IntentFilter("ch.garmevio.horoscope.content_updated");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);
        // Save resume state
        DetailsActivity.resumed = true;
        // Load content
        HoroscopeManager.getInstance().reload();
        // Shows whatever the manager holds now, possibly the wait text; a later broadcast can then
        // bring in fresh content.
        refresh();
    }

    @Override
    protected void onPause() {
        // Pairs with onResume: the same receiver object is unregistered and the static flag is
        // cleared.
        super.onPause();
        // Unregister receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        // Save resume state
        DetailsActivity.resumed = false;
    }

    /**
     * Stores a clone of the picked date in the shared field, then redraws for it.
     */
    private CalendarView.DateChangeListener dateChangeListener = new CalendarView.DateChangeListener() {
        @Override
        public void onDateChanged(GregorianCalendar date) {
            // Save the date
            setSelectedDate(date);
            refresh();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded after the base class has seen the result.
        resultHandler.a(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Clears the shared date so the next opening starts from today.
        super.onBackPressed();
        clearSelectedDate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent() still returns the first intent. Only the sign
        // and the widget flag change here, and the content redraws in the onResume that Android
        // calls next.
        handleIntent(intent);
    }

    @Override
    public void finish() {
        // Cleared before super.finish(), so every path that finishes this activity resets the
        // shared date.
        clearSelectedDate();
        super.finish();
    }

    private boolean hasPrintService() {
        // Queried on each call rather than cached; every print-related step depends on it.
        return getSystemService(Context.PRINT_SERVICE) != null;
    }

    /**
     * Computes the same code loadContent uses, so update checks and rendering agree on the
     * language.
     */
    private String getLanguage() {
        return LanguageHelper.getLanguageCode(this, Settings.getContentLanguage(this));
    }

    private GregorianCalendar getSelectedDate() {
        // Today is recomputed on each call when nothing is stored, so the default moves with the
        // clock.
        return selectedDate == null ? DateUtils.today() : selectedDate;
    }

    private void setSelectedDate(GregorianCalendar date) {
        // A clone, so later changes to the calendar's own object cannot alter the stored date.
        selectedDate = (GregorianCalendar) date.clone();
    }

    private void clearSelectedDate() {
        selectedDate = null;
    }
    /**
     * Reports the static flag, which follows the latest onResume or onPause call.
     */
    public static boolean isResumed() {
        return resumed;
    }
}
