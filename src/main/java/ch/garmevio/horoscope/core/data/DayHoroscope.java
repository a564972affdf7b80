/*
 * Parses one day's horoscope from the server's delimited text into 12 signs of 3 decans each,
 * where each decan is a title and a text. An instance can carry an error message instead of data.
 * Callers get data from decodeServerString or failures from createErrorInstance, and check
 * isError.
 */
package ch.garmevio.horoscope.core.data;

import ch.garmevio.horoscope.core.exceptions.CannotDecodeServerDataException;

import java.util.GregorianCalendar;

public class DayHoroscope {
	
	// Server errors message
	public final static String UNKNOWN_ERROR_ON_SERVER = "Unknown error on server, please retry later";
	public final static String MISSING_DATA_ON_SERVER = "Missing data on server, please retry later";

	/**
	 * Filled in order from server parts 1 to 12; every entry stays null in error instances.
	 */
	public SignData[] signData = new SignData[12];
	public GregorianCalendar mDate = new GregorianCalendar();
	public String mLang;
	
	private boolean mIsError;
	private String mErrorMessage;
	
	// Nested classes
	public static class SignData{
		public DecanData[] decanData = new DecanData[3];
		
		public SignData(){}
		
		/**
		 * Splits on '^'. Parts beyond three are ignored, and missing ones leave null entries.
		 */
		public SignData(String signDataStr){
			String[] array = signDataStr.split("\\^");
			int length = (decanData.length < array.length ? decanData.length : array.length); 
			for(int i=0; i<length; i++){
				decanData[i] = new DecanData(array[i]);
			}
		}
	}
	public static class DecanData{
		public String title;
		public String text;
		
		public DecanData(){}
		
		/**
		 * Splits on '|' into title and text. String.split drops trailing empty parts, so "Title|"
		 * leaves text null.
		 */
		public DecanData(String decanDataStr){
			String[] array = decanDataStr.split("\\|");
			if(array.length>0){
				title = array[0];
			}
			if(array.length>1){
				text = array[1];
			}
		}
	}
	
	/**
	 * mDate already holds the current time and only its year, month and day are overwritten, so
	 * its time-of-day fields keep the construction time.
	 */
	private DayHoroscope(GregorianCalendar date, String lang){
		mDate.set(GregorianCalendar.YEAR, date.get(GregorianCalendar.YEAR));
		mDate.set(GregorianCalendar.MONTH, date.get(GregorianCalendar.MONTH));
		mDate.set(GregorianCalendar.DATE, date.get(GregorianCalendar.DATE));
		mLang = lang;
	}
	
	/**
	 * Expects at least 13 parts separated by '§', the first equal to OK in any case. Parts 1 to 12
	 * become the signs and any extra parts are ignored. A null string returns null instead of
	 * throwing.
	 */
	public static DayHoroscope decodeServerString(String serverString, GregorianCalendar date, String lang) throws CannotDecodeServerDataException{
		DayHoroscope horoscope = null;
		if(serverString != null){
			String[] array = serverString.split("§");
			if(array.length>=13 && array[0].toUpperCase().equals("OK")){
				horoscope = new DayHoroscope(date, lang);
				for(int i=1; i-1<horoscope.signData.length && i<array.length; i++){
					horoscope.signData[i-1] = new SignData(array[i]);
				}
			}
			else {
				throw new CannotDecodeServerDataException();
			}
		}
		return horoscope;
	}

	public static DayHoroscope createErrorInstance(String errorString, GregorianCalendar currentDay) {
		DayHoroscope horoscope = new DayHoroscope(currentDay, null);
		horoscope.mIsError = true;
		
		horoscope.mErrorMessage = errorString;
		
		return horoscope;
	}
	
	public boolean isError(){
		return mIsError;
	}
	
	public String getErrorMessage(){
		return mErrorMessage;
	}
}
