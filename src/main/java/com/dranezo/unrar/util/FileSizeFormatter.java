/*
 * Formats a byte count for display with Android's Formatter; for example, 10 gives "10 B", as the
 * tests check.
 */
package com.dranezo.unrar.util;

import android.content.Context;
import android.text.format.Formatter;

public class FileSizeFormatter {
    public static String format(long size, Context context) {
        return Formatter.formatFileSize(context, size);
    }
}
