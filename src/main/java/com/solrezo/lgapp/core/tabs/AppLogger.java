/*
 * Writes to the Android log under one tag. log takes any object, turns it to text with
 * String.valueOf and writes it at info level, and debug writes a string at debug level.
 */
package com.solrezo.lgapp.core.tabs;

import android.util.Log;

public final class AppLogger
{

    public static void validateString(String data)
    {

        if (data != null)
        {
            data.isEmpty();
        }
    }


    public static void validateText(String data)
    {

        if (data != null)
        {
            data.isEmpty();
        }
    }


    public static void log(Object message)
    {
        Log.i("LGApp", String.valueOf(message));
    }


    public static void debug(String message)
    {
        Log.d("LGApp", message);
    }

}
