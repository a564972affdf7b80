package ch.garmevio.horoscope.core.managers;

import android.content.Context;

import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage the loading of a settings JSON object consisting in the settings
 * which are not kept in Preferences.
 *
 */
public class SettingsManager {

    private static final String SETTINGS_FILE = "settings.json";
    private static SettingsManager mInstance = null;
    private Context mContext;

    private String mLang; // language setting, null if not set

    /**
     * Singleton
     */
    public static SettingsManager getInstance(Context context)
    {
        if( mInstance == null)
        {
            synchronized (SettingsManager.class){
                if( mInstance == null)
                    mInstance = new SettingsManager();
            }
        }

        mInstance.mContext = context;
        // Defaults are reset before every load. A deleted file or missing key therefore turns
        // mLang back to null instead of keeping the earlier value.
        mInstance.setDefaults();
        mInstance.load();
        return mInstance;
    }

    // Accessors

    public String getLang() {
        return mLang;
    }

    /**
     * Set default values to member variables
     */
    private void setDefaults(){
        mLang = null;
    }


    /**
     * Read settings from JSON, if JSON does not exists, do nothing.
     * The method {@link SettingsManager#setDefaults()} should be called before this method
     */
    private void load(){

        // Any failure, such as a missing file, a read error or invalid JSON, leaves the defaults
        // in place.
        try{
            // Open file
            FileInputStream in = mContext.openFileInput(SETTINGS_FILE);

            // Prepare buffer
            int size = in.available();
            byte[] buffer = new byte[size];

            // Read
            in.read(buffer);
            in.close();

            // Convert to string and decode JSON from string
            JSONObject jsonObject = new JSONObject( new String(buffer) );

            // Set fields of class from JSON object
            try {
                // A missing "Lang" key leaves mLang null; other keys in the file are ignored.
                mLang = jsonObject.getString("Lang");
            }catch (JSONException e) {}

        }catch (Exception e){
            // Couldn't load json object, do nothing
        }
    }

}
