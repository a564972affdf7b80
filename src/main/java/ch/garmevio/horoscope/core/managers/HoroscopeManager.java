package ch.garmevio.horoscope.core.managers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.garmevio.horoscope.core.Settings;
import ch.garmevio.horoscope.core.data.DayHoroscope;
import ch.garmevio.horoscope.core.data.Language;
import ch.garmevio.horoscope.core.exceptions.CannotDecodeServerDataException;
import ch.garmevio.horoscope.core.exceptions.MissingDataOnServerException;
import ch.garmevio.horoscope.core.exceptions.ServerSideErrorException;
import ch.garmevio.horoscope.core.tools.Dates;

import java.util.GregorianCalendar;

/**
 * This object manages the Horoscope which is on the server.
 * Takes care of retrieving the data from internet or cache.
 *
 * It will also automatically stored the data somewhere local, so that the next time
 * when the data is needed, it can be pulled from a local source.
 */
public class HoroscopeManager {

    private static HoroscopeManager mInstance = null;

    /**
     * Slot i holds the day "yesterday + i": 0 is yesterday, 1 is today, 7 is six days ahead.
     */
    private DayHoroscope[] 	mHoroscopes; 		/* Contains eight days, from yesterday (-1) to day +6 */
    private boolean 		    mLoading;     		// Indicates if HoroscopeManager currently loads horoscopes
    private Context 		mContext;		    // Last context passed to getInstance

    /**
     * Private constructor
     */
    private HoroscopeManager(){
        mHoroscopes = new DayHoroscope[8]; // starts with yesterday
        clearMemoryCache();
    }

    /**
     * Get the instance of this singleton.
     * Sets the given context and starts loading the horoscopes if they are not up to date.
     */
    public static HoroscopeManager getInstance(Context context){
        // Singleton
        if( mInstance == null )
        {
            synchronized (HoroscopeManager.class)
            {
                if( mInstance == null )
                    mInstance = new HoroscopeManager();
            }
        }

        // update() reads the content language through mContext, so the context must be set first.
        mInstance.mContext = context; // it's important the context is set all the time
        // Every getInstance call may start a reload if any slot is stale.
        mInstance.update();
        return mInstance;
    }

    /**
     * Get the horoscope for the given date from memory.
     *
     * @param date
     * @return Horoscope or null
     */
    public DayHoroscope getHoroscope( GregorianCalendar date ){
        DayHoroscope horoscope = null;

        for( int i = 0; i<mHoroscopes.length; i++){
            // Matches on date only, not on language or error state; use isValid for those checks.
            // Empty slots are skipped.
            if( mHoroscopes[i] != null && Dates.equalDates(mHoroscopes[i].mDate ,date))
            {
                horoscope = mHoroscopes[i];
                break;
            }
        }
        return horoscope;
    }

    public void clearMemoryCache(){
        for( int i = 0; i<mHoroscopes.length; i++){
            mHoroscopes[i] = null;
        }
    }

    /**
     *
     * Checks whether horoscope has valid date, is not an error and the same language
     * @return true if passed all checks
     */
    public static boolean isValid(DayHoroscope horoscope, GregorianCalendar date, String language ){

        // Error instances and a language mismatch count as invalid, so those slots are fetched
        // again on the next update.
        return horoscope != null && Dates.equalDates(horoscope.mDate, date)
                && !horoscope.isError() && horoscope.mLang != null && horoscope.mLang.equals(language);

    }

    /**
     * Makes sure the horoscope are up to date.
     * If not they will be updated
     */
    private void update(){
        boolean load_required = false;

        //
        //  Check if there is need for loading
        //
        GregorianCalendar calendar = Dates.getYesterday();

        // One stale slot is enough; the load task then refetches every stale slot.
        for( int i = 0; i<mHoroscopes.length; i++){

            if( !isValid(mHoroscopes[i], calendar, getCurrentLanguage() ))
            {
                load_required = true;
                break;
            }
            // The date advances in step with i, so slot i is compared with yesterday + i.
            calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
        }

        //
        //  Launch loading if necesary
        //
        if( load_required && !mLoading && Looper.getMainLooper().getThread() == Thread.currentThread()){
            new LoadTask().execute();
        }
    }

    /**
     * Get the validated content language from the settings
     */
    private String getCurrentLanguage(){
        return Language.validateCode( mContext, Settings.getContentLanguage(mContext) );
    }

    /**
     * ASync task responsible for downloading the horoscopes
     */
    private class LoadTask extends AsyncTask<Void,Void,Void>{

        private boolean mSomethingChanged;

        // Notice the loading
        @Override
        protected void onPreExecute() {
            mLoading = true;
        }

        @Override
        protected synchronized Void doInBackground(Void... params) {
            String lang = getCurrentLanguage();
            ConnectionManager cm = ConnectionManager.getInstance( mContext );

            boolean connection_problem = false;
            mSomethingChanged = false;

            GregorianCalendar dateCalendar = Dates.getYesterday();
            for( int i = 0; i<mHoroscopes.length; i++){

                // Valid slots are kept; only stale or error slots are fetched.
                if( !isValid(mHoroscopes[i], dateCalendar, lang ) )
                {
                    try{
                        mHoroscopes[i] = cm.getDayHoroscope(lang, dateCalendar);
                        // Null means no data came from the cache or the server.
                        if(mHoroscopes[i] == null) {
                            connection_problem = true;
                        }
                    }
                    catch (ServerSideErrorException e){

                        // If exception thrown, a data refresh was not possible, we should generate and error instance of the horoscope
                        // and show it to the user.

                        if( e instanceof MissingDataOnServerException){
                            // An error instance fills the slot so the UI can show it. isValid
                            // rejects it, so it is retried later.
                            mHoroscopes[i] = DayHoroscope.createErrorInstance("Missing data on server, please retry later", dateCalendar);
                        }
                        else if( e instanceof CannotDecodeServerDataException){
                            mHoroscopes[i] = DayHoroscope.createErrorInstance("Missing data on server, please retry later", dateCalendar);
                        }
                        else
                            mHoroscopes[i] = DayHoroscope.createErrorInstance("Unknown error on server, please retry later", dateCalendar);

                    }

                    // Only a valid result counts as a change; error instances do not trigger the
                    // broadcast.
                    if( isValid(mHoroscopes[i], dateCalendar, lang) )
                        mSomethingChanged = true;
                }

                // As we iterate, increase the calendar
                dateCalendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
            }

            // Only one notice is posted per pass, however many days failed.
            if( connection_problem){
                ErrorHandler.handle(mContext, ErrorHandler.NO_CONNECTION);
            }

            // Clean old in cache
            cm.clearOldInCache();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread. mLoading is cleared before broadcasting, so a receiver
            // calling getInstance can start a new load.
            mLoading = false;
            if( mSomethingChanged )
            {
                // Broadcast event to update UI

                Intent i = new Intent("ch.garmevio.horoscope.content_updated");
                // Receivers registered locally for this action string refresh their display.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
            }
        }
    } // LoadTask
}
