package ch.garmevio.horoscope.core.data_structs;

import ch.garmevio.horoscope.core.exceptions.CannotDecodeServerDataException;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**daily horoscope for all zodiac signs, decoded from the server response.*/
public class DayHoroscope
{
	/**
	 * Only year, month and day are copied; the other fields of mDate keep the values they had when
	 * it was created.
	 */
	private DayHoroscope(final GregorianCalendar day, final String language)
	{
		 // only the date part of the given day is copied
		mDate.set(Calendar.YEAR, day.get(Calendar.YEAR));
		mDate.set(Calendar.MONTH, day.get(Calendar.MONTH));
		mDate.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH));
		mLang = language;
	}

	/**(de)serialize sign to/from string.
	 * The sign is stored as a string describing the 3 decans of a zodiac sign in the given order separated with ^.
	 * In the other words:<br>
	 * decan 1^decan 2^decan 3<br>
	 * For each decan there is specified title and text separated with |.
	 */

	/**serialized data is a daily horoscope which looks like one received from the server*/
	public static DayHoroscope decodeServerString	(final String strServerData, final GregorianCalendar day, final String language)
		throws CannotDecodeServerDataException
	{
		// A null response gives a null result, not an exception.
		DayHoroscope dhResult = null;
		if  (null != strServerData)
		{
			final String []strSignData = strServerData.split("§");

			// A valid response is "OK" in any case, then at least 12 sign entries, all joined by
			// '§'. For example, "OK§s1§…§s12" splits into 13 parts, and any parts after the 13th
			// are ignored.
			final int signCount = 12;
			if  (strSignData.length < signCount + 1 || !strSignData[0].toUpperCase().equals("OK"))
				throw new CannotDecodeServerDataException();
			dhResult = new DayHoroscope(day, language);
			// Sign entries start at index 1 because index 0 holds the status.
			for (int nIsign = 1; nIsign - 1 < dhResult.signData.length && nIsign < strSignData.length; nIsign++)
			{
				dhResult.signData[nIsign - 1] = new SignData(strSignData[nIsign]);
			}
		}
		return dhResult;

	}

	/**creates an erroneous horoscope instance*/
	public static DayHoroscope createErrorInstance(final String strError, final GregorianCalendar calendar) {
		DayHoroscope dhResult = new DayHoroscope(calendar, null);
		// An error instance has a null language and leaves all 12 sign entries null.
		dhResult.mIsError = true;
		dhResult.mErrorMessage = strError;
		return dhResult;
	}

	/**determines if the instance is erroneous*/
	public boolean isError() {
		return mIsError;
	}

	/**when isError() is 'true', an error message can be retrieved via this function*/
	public String getErrorMessage() {
		return mErrorMessage;
	}

	public static final String UNKNOWN_ERROR_ON_SERVER = "Unknown error on server, please retry later";

    /**data related to a decan, i.e. one third of the zodiac sign*/
	public static class DecanData
	{
		public String title;
		public String text;
		public DecanData(){}
		public DecanData(final String strData)
		{
			// String.split drops trailing empty strings, so "title|" leaves text null. Parts after
			// the second are ignored.
			final String []strParts = strData.split("\\|");
			if(strParts.length > 0)
				title = strParts[0];
			if(strParts.length > 1)
				text = strParts[1];
		}
	}

    /**all data related to a zodiac sign. The data hierarchy is sign -> decan -> title/text */
	public static class SignData
	{
		public static final int DECAN_COUNT = 3;
		public DecanData[] decanData = new DecanData [DECAN_COUNT];//decans

		public SignData(){}
		public SignData(final String strData)
		{
			// If there are fewer than 3 '^' parts, the remaining decans stay null.
			final String []strSignParts = strData.split("\\^");
			for (int nIdec = 0; nIdec < decanData.length && nIdec < strSignParts.length; ++nIdec)
			{
				decanData[nIdec] = new DecanData(strSignParts[nIdec]);
			}
		}
	}

	public SignData[] signData = new SignData[12];
    
	public GregorianCalendar mDate = new GregorianCalendar();
	public String            mLang;

	private boolean          mIsError;
	private String           mErrorMessage;

}
