/*
 * Decodes a bitmap from a drawable resource whose name is built from the requested size and the
 * sign number.
 */
package ch.garmevio.horoscope.core.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.garmevio.common.tools.Tools;

public class LoadSignBitmaps {

    public static final int SMALL = 1;
    public static final int LARGE = 2;

    public static Bitmap loadSign(Context ctx, int sign, int size) {
        Bitmap b = null;
        try {
            String res_name = "";

            // Sign 3 with SMALL gives "sign_small_3". A size other than SMALL or LARGE leaves the
            // name empty.
            if (size == SMALL) res_name = "sign_small_" + sign;
            if (size == LARGE) res_name = "sign_large_" + sign;

            b = BitmapFactory.decodeStream(Tools.getFileFromResource(res_name, "drawable"));
        } catch (Exception ex) {
        }

        // Null when decoding fails or throws.
        return b;
    }

}
