/*
 * Static helpers with no state between calls: checks for usable strings, lists and activities, dp
 * conversion, soft keyboard control, dialing, downscaled bitmap loading, MD5 hex digests, lenient
 * number parsing and small formatting of selected values, coordinates and dates.
 */
package com.oblafen.mengma.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mapapi.model.LatLng;
import com.oblafen.mengma.service.models.SimpleKeyValue;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class Tool {

    /**
     * getLocalBitmap halves the image until neither side exceeds this many pixels.
     */
    private static final int MAX_BITMAP_SIZE = 800;

    public static boolean isEffective(String str) {
        // A string counts only if it has non-blank text and is not the literal text "null", so " "
        // and "null" both fail.
        return str != null && str.trim().length() > 0 && !"null".equals(str);
    }

    /**
     * True only if every argument passes; with no arguments at all it returns true.
     */
    public static boolean isEffective(String... strs) {
        for (String str : strs) {
            if (!isEffective(str)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEffective(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isEffective(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies the window token needed to hide
            // the keyboard.
            view = activity.getWindow().getDecorView();
        }
        hideSoftInput(activity, view);
    }

    public static void hideSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(Activity activity, final View view) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The show request runs 200 ms later on the view's message queue, not during this call.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    public static void call(Activity activity, String number) {
        // A number without the tel: scheme gets it added; ACTION_DIAL opens the dialer with the
        // number filled in and does not place the call.
        String uri = number.startsWith("tel:") ? number : "tel:" + number;
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
    }

    public static Bitmap getLocalBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size without decoding pixels, so the sample size is known
        // before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until both sides fit: a 3000 by 2000 image needs 4, giving 750
        // by 500.
        while (options.outWidth / sampleSize > MAX_BITMAP_SIZE || options.outHeight / sampleSize > MAX_BITMAP_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static String getMd5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking gives a value in 0 to 255, so each byte prints as exactly two lowercase
                // hex digits and the digest is 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static int parseInt(String str) {
        return parseInt(str, 0);
    }

    public static int parseInt(String str, int def) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            // On failure the text is read as a double and truncated, so "3.7" gives 3 and "-2.9"
            // gives -2; null or unparsable text falls through to def.
            return (int) parseDouble(str, def);
        }
    }

    public static double parseDouble(String str) {
        return parseDouble(str, 0);
    }

    public static double parseDouble(String str, double def) {
        try {
            // Leading and trailing spaces are trimmed; null or unparsable text returns def instead
            // of throwing.
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static String simpleValueListToStr(List<SimpleKeyValue> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        if (list.size() == 1) {
            // A single item is returned whether or not it is selected; with more items only
            // selected ones count, so values a, b, c with b and c selected give "b,c".
            return list.get(0).value;
        }
        StringBuilder sb = new StringBuilder();
        for (SimpleKeyValue item : list) {
            if (item.isSelected) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(item.value);
            }
        }
        return sb.toString();
    }

    public static LatLng splitLng(String str) {
        String[] parts = str == null ? new String[0] : str.split("#");
        // Expects "first#second", the first part becoming latitude and the second longitude, with
        // extra parts ignored; null or text without # gives 0,0, and a part that fails to parse
        // becomes 0.
        if (parts.length < 2) {
            return new LatLng(0, 0);
        }
        return new LatLng(parseDouble(parts[0]), parseDouble(parts[1]));
    }

    public static double sub(double v1, double v2) {
        // BigDecimal.valueOf uses each double's shortest decimal form, so 0.3 minus 0.1 gives 0.2
        // instead of 0.19999999999999998.
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static String formatStrDate(String date) {
        try {
            // Reformats "yyyy-MM-dd HH:mm" text into month, day and time without the year; input
            // that fails to parse is returned as it came.
            return new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(date));
        } catch (Exception e) {
            return date;
        }
    }
}
