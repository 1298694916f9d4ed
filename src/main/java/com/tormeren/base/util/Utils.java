/*
 * Android helpers that read the current locale and language, copy text to the clipboard, trim text
 * to a GB2312 byte budget and split a list into fixed-size chunks.
 */
package com.tormeren.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Utils {

    public static Locale getCurrentLocale() {
        // From API 24 the first entry of the user's locale list is used; older versions use the
        // default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleList.getDefault().get(0);
        } else {
            return Locale.getDefault();
        }
    }

    public static String getCurrentLanguage() {
        Locale locale = getCurrentLocale();
        // Gives for example "zh_CN"; a locale without a country leaves a trailing underscore, as
        // in "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static boolean copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            return true;
        } else {
            return false;
        }
    }

    /** The text less as many whole characters at its end as it takes to fit maxBytes GB2312 bytes. */
    public static String cutToGb2312Bytes(String text, int maxBytes) throws UnsupportedEncodingException {
        // Each pass re-encodes the whole string and drops one code point, so a surrogate pair is
        // never split.
        while (text.getBytes("gb2312").length > maxBytes) {
            text = text.substring(0, text.offsetByCodePoints(text.length(), -1));
        }
        return text;
    }

    public static <T> List<List<T>> splitList(List<T> oriList, int count) {
        int oriSize = oriList.size();
        // partNum is the ceiling of oriSize / count: 5 elements with count 2 give 3 parts. A count
        // of zero throws ArithmeticException.
        int partNum = ((oriSize + count - 1) / count);
        List<List<T>> newList = new ArrayList<>(partNum);
        for (int i = 0; i < partNum; i++) {
            List<T> partList = new ArrayList<>(oriSize);
            int end;
            for (int i1 = 0; i1 < oriSize; i1++) {
                end = i1 + 1;
                // Each part rescans from index 0 and keeps an index only when its 1-based
                // position, ceiling-divided by count, equals this part's number; with count 2, the
                // second part takes indices 2 and 3.
                if ((end + count - 1) / count == i + 1) {
                    partList.add(oriList.get(i1));
                }
                // the current part is complete
                if (end == (i + 1) * count) {
                    break;
                }
            }
            newList.add(partList);
        }
        return newList;
    }
}
