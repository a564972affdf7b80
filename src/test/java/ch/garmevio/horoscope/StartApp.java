/*
 * Runs the app on Robolectric with native graphics: a local HoroscopeServer is made the HTTP
 * proxy, the app's launcher activity is started, and its sign grid is saved as a PNG together with
 * a console line listing the signs. When the sign system property holds a grid position, that cell
 * is clicked, the details screen it starts is polled until its page has loaded, and that screen is
 * saved the same way. The server is stopped even when a step throws.
 */
package ch.garmevio.horoscope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import ch.garmevio.horoscope.free.R;

import horoscopeserver.HoroscopeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way the host does (README): the server stand-in, the manifest's launcher, and
 * with -Dsign=N that sign's details. Leaves a PNG and a line for each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		HoroscopeServer server = HoroscopeServer.start(0);
		// These standard JVM properties send java.net HTTP requests for http URLs through the
		// local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		try {
			Application app = RuntimeEnvironment.getApplication();
			// The package manager's launch intent names the activity the manifest marks as the
			// launcher.
			Activity home = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			GridView grid = home.findViewById(R.id.mGrid);
			StringBuilder signs = new StringBuilder();
			// Reads each visible cell's label; the cell count is what the grid has laid out.
			for (int i = 0; i < grid.getChildCount(); i++)
				signs.append(i == 0 ? "" : ", ").append(((TextView) grid.getChildAt(i).findViewById(R.id.mGridText)).getText());
			save(home, "home", grid.getChildCount() + " signs in " + grid.getNumColumns() + " columns: " + signs);

			// Run with -Dsign=N to also open the details of grid position N.
			String sign = System.getProperty("sign");
			if (sign != null) {
				int position = Integer.parseInt(sign);
				// The position is used as the child index, the position and the id, so it matches
				// the adapter only while the grid's first visible cell is position 0.
				grid.performItemClick(grid.getChildAt(position), position, position);
				Activity details = show(shadowOf(home).getNextStartedActivity());
				String page = "";
				// Polls up to 200 times at 50 ms, about ten seconds, until the page is non-empty
				// and no longer shows the updating text.
				for (int i = 0; i < 200 && (page.isEmpty() || page.contains(app.getString(R.string.updating))); i++) {
					Thread.sleep(50);
					shadowOf(Looper.getMainLooper()).idle();
					page = shadowOf((android.webkit.WebView) details.findViewById(R.id.mWebView)).getLastLoadDataWithBaseURL().data;
				}
				// Tags become spaces and whitespace runs collapse to one space, leaving one
				// readable line.
				save(details, "details", details.getTitle() + ": " + page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " "));
			}
		} finally {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity show(Intent intent) throws Exception {
		// The intent must name an explicit component, whose class is loaded to build the activity.
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Lets the tasks posted during startup run before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void save(Activity activity, String name, String line) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws
		// IllegalArgumentException if either size is zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; mkdirs creates target/screens when it is
		// missing.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(activity.getClass().getSimpleName() + " (" + file + "): " + line);
	}
}
