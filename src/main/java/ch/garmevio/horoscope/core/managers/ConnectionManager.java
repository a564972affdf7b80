package ch.garmevio.horoscope.core.managers;

import android.content.Context;

import ch.garmevio.common.tools.Tools;
import ch.garmevio.horoscope.core.cache.CacheDBMan;
import ch.garmevio.horoscope.core.data.DayHoroscope;
import ch.garmevio.horoscope.core.exceptions.MissingDataOnServerException;
import ch.garmevio.horoscope.core.exceptions.ServerSideErrorException;
import ch.garmevio.horoscope.core.tools.Dates;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The connection manager takes care of retrieving the horoscope from the
 * web server and caches it locally.
 */
public class ConnectionManager {

    private static ConnectionManager mInstance;
    private static final String SERVER = "http://www.daily-signs.example";
    private static final String SERVER_PATH = "/getdailynew";

    /**
     * Singleton
     */
    public static ConnectionManager getInstance(Context context)
    {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads from each creating one. The context argument is not used here.
        if( mInstance == null)
        {
            synchronized( ConnectionManager.class){
                if( mInstance == null)
                    mInstance = new ConnectionManager();
            }
        }
        return mInstance;
    }

    /**
     * Get a dayHoroscope from the sources in the following order: device cache, then server
     *
     */
    public synchronized DayHoroscope getDayHoroscope(String lang, GregorianCalendar date) throws ServerSideErrorException {

        DayHoroscope horoscope;
        String dataString;

        // Variables for arguments
        int day = date.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so 1 is added. For 5 March, MONTH is 2 and the request
        // sends day=5&month=3.
        int month = date.get(Calendar.MONTH) + 1;
        int year = date.get(Calendar.YEAR);

        // Try to get the horoscope from the cache
        dataString = CacheDBMan.INSTANCE.getDay(lang, day, month, year);
        // Remembers where the data came from, so only freshly downloaded data is written back to
        // the cache.
        boolean found_in_cache = (dataString != null);

        // If not in cache, try to get the data from the server
        if( !found_in_cache )
            dataString = getDataStringFromServer( lang, day, month, year);

        //
        //  Actions based on data that was found/downloaded
        //
        if( dataString != null ){

            horoscope = DayHoroscope.decodeServerString(dataString,date, lang );

            // Data is cached only if it decoded into a horoscope and did not already come from the
            // cache. Undecodable text is never stored, and cache hits are not rewritten.
            if( horoscope != null && !found_in_cache )
                saveToCache( lang, day, month, year, dataString);
        }
        else // Data not found on server, sorry
        {
            // A null result means neither the cache nor the download gave any data. The caller
            // treats this as a connection problem.
            horoscope = null;
        }

        return horoscope;
    }

    /**
     * Get day horoscope from server.
     * Throws MissingDataOnServerException if the server reports missing data,
     * ServerSideErrorException for any other error reported by the server.
     */
    private String getDataStringFromServer(String lang, int day, int month, int year) throws ServerSideErrorException {

        String url = buildRequest( lang, day, month, year);
        String dataString = Tools.downloadFile( url );

        // The error marker counts only at position 0; text containing it elsewhere is returned as
        // data. Locale.US keeps the lowercase match independent of the device language. Either
        // exception aborts this day and nothing is cached.
        if( dataString != null && dataString.indexOf("ERR§") == 0 ){
            if( dataString.toLowerCase(Locale.US).contains("missing") )
                throw new MissingDataOnServerException();
            else
                throw new ServerSideErrorException();
        }
        return dataString;
    }

    /**
     * Save day horoscope to cache
     */
    private void saveToCache(String lang, int day, int month, int year, String data ){

        // The new day is saved before pruning, so pruning never sees an empty gap for the day just
        // fetched.
        CacheDBMan.INSTANCE.saveDay(lang, day, month, year, data);

        // Delete old days from cache when add a new
        CacheDBMan.INSTANCE.clearBeforeDate( Dates.getYesterday() );
    }

    /**
     * Deletes the cached days before yesterday.
     */
    public void clearOldInCache(){
        CacheDBMan.INSTANCE.clearBeforeDate( Dates.getYesterday() );
    }

    /**
     * Build a request to the horoscope server.
     * Doesn't include the check sum (chk value always set to "NO")
     */
    private String buildRequest(String lang, int day, int month, int year){
        // For lang "en" on 5 March, this yields
        // "?lang=en&day=5&month=3&year=…&rd=NO&android=1&chk=NO". Numbers are not zero-padded.
        StringBuilder request = new StringBuilder(SERVER+SERVER_PATH);

        request.append("?lang=").append(lang);
        request.append("&day=").append(day);
        request.append("&month=").append(month);
        request.append("&year=").append(year);
        String rd = "NO";
        request.append("&rd=").append(rd);
        request.append("&android=1");
        String chk_sum = "NO";
        request.append("&chk=").append(chk_sum);

        return request.toString();
    }

}
