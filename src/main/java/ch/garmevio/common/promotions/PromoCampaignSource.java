/*
 * Turns the promo_campaigns XML resource into PromoCampaign objects: each call to iterator()
 * parses the resource again and adds one campaign per campaign start tag, so the whole list is
 * built before the first element is handed out.
 */
package ch.garmevio.common.promotions;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The campaigns of res/xml/promo_campaigns.xml: one &lt;campaign id title image app link/&gt;
 * each, read from the application's resources on every iteration.
 */
public class PromoCampaignSource implements Iterable<PromoCampaign> {

	@Override
	public Iterator<PromoCampaign> iterator() {
		List<PromoCampaign> campaigns = new ArrayList<>();
		XmlResourceParser parser = GarmevioApp.getAppContext().getResources().getXml(R.xml.promo_campaigns);
		try {
			// Starts from the parser's current event and advances with next() until END_DOCUMENT;
			// end tags, text and tags other than campaign are passed over.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("campaign")) {
					// A missing id gives null, and a missing title, image, app or link gives 0; a
					// link of 0 is not LINK_PRO, so it leads to the free store page.
					campaigns.add(new PromoCampaign(parser.getAttributeValue(null, "id"),
							parser.getAttributeResourceValue(null, "title", 0),
							parser.getAttributeResourceValue(null, "image", 0),
							parser.getAttributeIntValue(null, "app", 0),
							parser.getAttributeIntValue(null, "link", 0)));
				}
			}
		} catch (XmlPullParserException | IOException e) {
			// iterator() cannot declare checked exceptions, so read errors come out as an
			// unchecked one.
			throw new IllegalStateException("promo_campaigns cannot be read", e);
		} finally {
			// Closed on success and after a throw alike.
			parser.close();
		}
		return campaigns.iterator();
	}
}
