package com.solrezo.lgapp.core.tabs;

public final class AppLogger
{

    public static void validateString(String data)
    {

        // Null input is skipped, and the isEmpty() result is never used. Both methods behave
        // alike.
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

}
