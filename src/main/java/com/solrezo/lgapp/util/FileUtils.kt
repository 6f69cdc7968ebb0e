package com.solrezo.lgapp.util

import android.content.Context
import android.net.Uri

/**
 * File helpers for pictures picked from the device.
 */
object FileUtils {

    /**
     * Turns a content Uri into the path of the file behind it.
     */
    object PathResolver {

        /**
         * The `_data` column (the file's path) of the first row the query on [uri] gives, or
         * null when there is no such row or the provider has no such column.
         */
        fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
            // A null Uri gives null without any query.
            if (uri == null) return null
            try {
                // Only the _data column is asked for. use closes the cursor on every path, the
                // early return included.
                context.contentResolver.query(uri, arrayOf("_data"), selection, selectionArgs, null)?.use { cursor ->
                    val column = cursor.getColumnIndex("_data")
                    // getColumnIndex gives -1 when the provider has no _data column, and an empty
                    // result fails moveToFirst.
                    if (column >= 0 && cursor.moveToFirst()) return cursor.getString(column)
                }
            } catch (e: RuntimeException) {
                // A provider that refuses the query, for example with a SecurityException, yields
                // null instead of a crash.
                e.printStackTrace()
            }
            return null
        }
    }
}
