/*
 * Keeps a single language value in the private file "settings.json" under the key "Lang".
 * getInstance returns one shared instance, rebinds it to the given context, resets the value to
 * null and reloads it from the file on every call. setLang writes the whole JSON object back to
 * the file at once.
 */
package ch.garmevio.horoscope.core.tools;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManager_migrate_136_141 {
    private static final String SETTINGS_FILE = "settings.json";

    private static SettingsManager_migrate_136_141 mInstance;

    private Context mContext;

    private String mLang;

    public static SettingsManager_migrate_136_141 getInstance(Context ctx) {
        if (mInstance == null) { // Single Checked Locking
            synchronized (SettingsManager_migrate_136_141.class) {
                if (mInstance == null) { // Double Checked Locking
                    mInstance = new SettingsManager_migrate_136_141();
                }
            }
        }

        // Because every call resets and then reloads, the in-memory value always matches the file
        // at that moment. It is null when the file is missing or unreadable.
        mInstance.mContext = ctx;
        mInstance.setDefaults();
        mInstance.load();
        return mInstance;
    }

    // getter/setter
    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        mLang = lang;
        save();
    }

    // load and save logic
    private void setDefaults() {
        // Null stays the value whenever loading fails.
        mLang = null;
    }

    private void save() {
        // Android's JSONObject.put removes the key for a null value, so a null language is saved
        // as "{}". Loading that file makes getString throw, which leaves the value null again.
        String data = toJson().toString();

        try {
            // MODE_PRIVATE replaces any earlier file content. Write errors are dropped, so the new
            // value then lives only in memory until the next reload.
            FileOutputStream out = mContext.openFileOutput(SETTINGS_FILE, Context.MODE_PRIVATE);
            out.write(data.getBytes());
            out.close();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }
    }

    private void load() {
        FileInputStream in = null;
        try {
            in = mContext.openFileInput(SETTINGS_FILE);
            // The buffer is sized by available() and filled with a single read. The bytes are
            // decoded with the platform default charset.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            JSONObject json = new JSONObject(new String(buffer));
            try {
                mLang = json.getString("Lang");
            } catch (JSONException ex) {
            }
        } catch (Exception ex) {
        }
    }

    private JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("Lang", mLang);
        } catch (JSONException ex) {
        }

        return json;
    }
}
