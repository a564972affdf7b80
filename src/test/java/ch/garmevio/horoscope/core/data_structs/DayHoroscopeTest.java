/*
 * Checks that DayHoroscope.decodeServerString turns a reply into twelve signs of three decans
 * each, and that it throws CannotDecodeServerDataException for a reply with too few signs or an
 * error status.
 */
package ch.garmevio.horoscope.core.data_structs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ch.garmevio.horoscope.core.exceptions.CannotDecodeServerDataException;

import org.junit.Test;

import java.util.GregorianCalendar;

public class DayHoroscopeTest {

	/**
	 * Each sign adds three decans named by sign number and letter, with T for a title and X for a
	 * text. The third decan has an empty text. For example, reply("OK", 1) gives
	 * "OK§T0a|X0a^T0b|X0b^T0c|".
	 */
	static String reply(String status, int signs) {
		StringBuilder sb = new StringBuilder(status);
		for (int s = 0; s < signs; s++)
			sb.append("§T").append(s).append("a|X").append(s).append("a^T").append(s).append("b|X").append(s).append("b^T").append(s).append("c|");
		return sb.toString();
	}

	@Test
	public void decodesTwelveSignsOfThreeDecans() throws Exception {
		// The status "ok" is accepted in lower case.
		DayHoroscope h = DayHoroscope.decodeServerString(reply("ok", 12), new GregorianCalendar(2026, 2, 5, 13, 0), "de");

		assertEquals("T11b", h.signData[11].decanData[1].title);
		assertEquals("X11b", h.signData[11].decanData[1].text);
		// "title|" leaves the text null.
		assertNull(h.signData[0].decanData[2].text);
		assertEquals("de", h.mLang);
		assertEquals(5, h.mDate.get(GregorianCalendar.DAY_OF_MONTH));
	}

	@Test(expected = CannotDecodeServerDataException.class)
	public void refusesTooFewSigns() throws Exception {
		DayHoroscope.decodeServerString(reply("OK", 11), new GregorianCalendar(), "en");
	}

	@Test(expected = CannotDecodeServerDataException.class)
	public void refusesAnErrorReply() throws Exception {
		DayHoroscope.decodeServerString(reply("ERR", 12), new GregorianCalendar(), "en");
	}
}
