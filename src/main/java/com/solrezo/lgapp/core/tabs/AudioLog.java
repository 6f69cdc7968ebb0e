/*
 * Writes info-level messages under the fixed tag and returns the result of Log.i.
 */
package com.solrezo.lgapp.core.tabs;

import android.util.Log;

public final class AudioLog
{
    public static final String TAG = "AudioRecorder";


    public static int info(String message)
    {

        return Log.i(TAG, message);
    }
}
