package ch.garmevio.common.tools;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.format.DateFormat;
import android.widget.Toast;

import ch.garmevio.common.app.GarmevioApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the apps. Resources are looked up in the application's package.
 */
public class Tools {

	/**
	 * Makers whose WebView draws a transparent background correctly.
	 */
	private static final List<String> WELL_KNOWN_BRANDS = Arrays.asList(
			"samsung", "google", "lge", "htc", "sony", "motorola", "asus", "huawei", "oneplus", "xiaomi");

	private static Context app() { return GarmevioApp.getAppContext(); }

	/**
	 * The string resource of that name, e.g. "sign3".
	 */
	public static String getString(String name) {
		return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
	}

	/**
	 * Opens the resource of that name and type, e.g. ("languages", "raw").
	 */
	public static InputStream getFileFromResource(String name, String type) {
		return app().getResources().openRawResource(app().getResources().getIdentifier(name, type, app().getPackageName()));
	}

	/**
	 * Month is 1-based: (2024, 3, 5, "-") gives "2024-03-05".
	 */
	public static String formatDateYYYY_MM_DD(int year, int month, int day, String separator) {
		return String.format(Locale.US, "%04d%s%02d%s%02d", year, separator, month, separator, day);
	}

	public static String formatDateYYYY_MM_DD(GregorianCalendar date, String separator) {
		return formatDateYYYY_MM_DD(date.get(GregorianCalendar.YEAR), date.get(GregorianCalendar.MONTH) + 1,
				date.get(GregorianCalendar.DAY_OF_MONTH), separator);
	}

	/**
	 * The body of a GET request as UTF-8 text, or null when there is no answer or it is not 200.
	 */
	public static String downloadFile(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			return convertStreamToString(connection.getInputStream());
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) > 0)
			out.write(buffer, 0, n);
		is.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static boolean isWellKnownBrand() {
		return WELL_KNOWN_BRANDS.contains(Build.MANUFACTURER.toLowerCase(Locale.US));
	}

	/**
	 * True on Android 3.0 to 4.3 (API 11-18), whose pre-Chromium WebView mis-draws a transparent
	 * background when hardware acceleration is on.
	 */
	public static boolean hasBug_WebViewTransparency_On_HardwareAcceleration() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/**
	 * A screen whose smallest side is at least 600 dp.
	 */
	public static boolean isTablet() {
		return app().getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static boolean isAndroidTV() {
		UiModeManager uiModeManager = (UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE);
		return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	public static boolean is24HourFormat() {
		return DateFormat.is24HourFormat(app());
	}

	/**
	 * Whether the store restricts the content languages.
	 */
	public static boolean isLanguageRestricted() {
		return GarmevioApp.getAppContext().getAppStore().isLanguageRestricted();
	}

	public static void messageToastShort(int resId) {
		Toast.makeText(app(), resId, Toast.LENGTH_SHORT).show();
	}
}
