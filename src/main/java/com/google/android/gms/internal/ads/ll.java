/*
 * Abstract base that turns a subclass-built HashMap into a Base64 string through Java object
 * serialization in toString, and restores such a map from that string with the static helper a.
 */
package com.google.android.gms.internal.ads;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public abstract class ll
{

    /**
     * Creates the map that toString() serializes.
     */
    protected abstract HashMap b();

    /**
     * Returns the map deserialized from a Base64 string, or null.
     */
    protected static HashMap a(String s)
    {
        try
        {
            // Null or empty input skips decoding and falls through to return null.
            if (!TextUtils.isEmpty(s))
            {
                java.io.InputStream inputstream = new ByteArrayInputStream(Base64.decode(s.getBytes(), Base64.DEFAULT));
                return (HashMap)(new ObjectInputStream(inputstream)).readObject();
            }
        }
        catch (IOException ioexception) { }
        catch (ClassNotFoundException classnotfoundexception) { }
        // Also reached when reading fails with IOException or ClassNotFoundException, since both
        // catches are empty.
        return null;
    }

    /**
     * Returns the map as a serialized Base64 string.
     */
    @Override
    public final String toString()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream objectoutputstream = new ObjectOutputStream(bytes);
            objectoutputstream.writeObject(b());
            // Closing flushes the object stream, so the byte array holds the complete serialized
            // map before encoding.
            objectoutputstream.close();
            // DEFAULT wraps the output with line breaks; the matching DEFAULT flag in a decodes
            // that form.
            return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        }
        catch (IOException ioexception)
        {
            return null;
        }
    }
}
