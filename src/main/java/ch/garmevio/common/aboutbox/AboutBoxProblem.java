/*
 * Shows a support notice as a styled HTML page in a WebView. When the user confirms, it opens a
 * mail chooser with a prefilled report and logs an analytics event. onCreate sets the layout,
 * binds the WebView, then builds and loads the page. The same default-locale check picks both the
 * extra note at the top of the page and the support address used by onUnderstandClick.
 */
package ch.garmevio.common.aboutbox;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import ch.garmevio.common.R;
import ch.garmevio.common.managers.FlurryManager;
import ch.garmevio.common.managers.ShortLinkManager;

import java.util.Locale;

public class AboutBoxProblem extends AboutCoreActivity {

	/**
	 * Set by findViews during onCreate; loadContent reads it, so it is null before then.
	 */
	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_box_problem);
		// Must run before loadContent, which calls methods on mWebView.
		findViews();
		loadContent();
	}

	private void findViews() {
		mWebView = findViewById(R.id.mWebView);
	}

	/**
	 * Compares only the default locale's language code, so both ru_RU and ru_UA count as Russian;
	 * any exception is swallowed and gives false.
	 */
	private boolean isLanguageRussian() {
		boolean isRussian = false;
		try {
			isRussian = Locale.getDefault().getLanguage().equals("ru");
		} catch (Exception e) {
		}
		return isRussian;
	}

	private void loadContent() {
		StringBuilder content = new StringBuilder();

		// The transparent body with white text and yellow links is meant to sit over the layout's
		// own background.
		String htmlHead = "<html><head>"
				+ "\t<meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>"
				+ "<style type='text/css'> "
				+ "h1 {padding-top:1em;font-size:1.8em;} "
				+ "body {background-color:transparent;padding:1em;margin:0; font-family:Helvetica;font-size:12pt; color:white; } "
				+ "a {color:#FFEE66;}" + "</style></head><body>";

		String htmlFoot = "</body></html>";

		content.append(htmlHead);
		content.append("<p>");
		// The android_res scheme loads the image from the app's drawable resources; floating it
		// left lets the intro text wrap around it.
		content.append("<img src='file:///android_res/drawable/about_box_appidea.png'"
				+ " style='float:left; padding-top:0px;padding-right:8px;'/>");

		// Appender to show Russian Note
		if (isLanguageRussian())
			content.append("<p>Теперь поддержка работает и на русском языке! :)</p>");

		// The intro and closing texts come from localized string resources, while the list of
		// supported languages is fixed in the code.
		content.append(getString(R.string.problem_intro_a));
		content.append("<p>");
		content.append("<ul>");
		content.append("<li>Français</li>");
		content.append("<li>English</li>");
		content.append("<li>Español</li>");
		content.append("<li>Português</li>");
		content.append("<li>Italiano</li>");
		content.append("<li>(ein bisschen) Deutsch</li>");
		content.append("</ul>");
		content.append("<p>");
		content.append(getString(R.string.problem_intro_b));
		content.append("</p>");
		content.append("<p>");
		content.append(getString(R.string.thanks_understanding));
		content.append("</p>");
		content.append(htmlFoot);

		// With the page's transparent body, the layout background shows behind the white text.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// Loaded as a page with a file base URL, not as a data URL, so the '#' in the style and
		// the non-ASCII text are read as they are and the file image can load.
		mWebView.loadDataWithBaseURL("file:///android_res/", content.toString(), "text/html", "UTF-8", null);
	}

	public void onUnderstandClick(View view) {
		// Define target email
		String support_email;
		// Uses the same locale check as the note on the page, so Russian users get the address
		// that matches what they were shown.
		if (!isLanguageRussian())
			support_email = "support@helpdesk.example";
		else
			support_email = "support.ru@helpdesk.example";

		// Retrieve current version name
		PackageInfo pInfo = null;
		// If the lookup fails, pInfo stays null and the body reports "(null)" as the version
		// instead of the whole action failing.
		try {
			pInfo = this.getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Prepare default mail body
		StringBuilder text = new StringBuilder();
		// The four newlines leave empty space for the user to write above the diagnostic lines.
		text.append(getString(R.string.problem_mail_body) + ":\n\n\n\n");
		text.append("AppID: " + getPackageName() + "\n");
		text.append("AppLink: " + ShortLinkManager.getThisAppLink(this) + "\n");
		text.append("AppVersion: "
				+ (pInfo != null ? pInfo.versionName : "(null)") + "\n");
		text.append("Locale: " + Locale.getDefault().toString() + "\n");
		text.append("Device: " + Build.MANUFACTURER + " - " + Build.MODEL
				+ "\n");
		// This is the API level number, such as 30, not the release name.
		text.append("OSVersion: " + Build.VERSION.SDK_INT + "\n");

		// Create the message
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		// The rfc822 type steers the chooser toward mail apps.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { support_email });
		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.problem_mail_title)
				+ " (Android)");
		i.putExtra(Intent.EXTRA_TEXT, text.toString());

		// A null title makes the chooser show its default heading.
		startActivity(Intent.createChooser(i, null));

		// Logged once the chooser is started, whether or not a mail is actually sent.
		FlurryManager.event("ProblemUnderstand");
	}

}
