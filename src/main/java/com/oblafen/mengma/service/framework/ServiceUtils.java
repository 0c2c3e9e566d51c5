/*
 * Static helpers for the service layer: opening the shared MyPref_ store without a screen, a
 * seconds timestamp, md5, the largest value of an int list, and JsonArrayAssembler, which turns a
 * list into a JSON array string.
 */
package com.oblafen.mengma.service.framework;

import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.oblafen.mengma.MyApplication;
import com.oblafen.mengma.common.MyPref_;
import com.oblafen.mengma.utils.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ServiceUtils {

    /**
     * MyPref_ names its file after the context's class; the screens open it from MainActivity_.
     */
    private static final String PREF_FILE = "MainActivity__MyPref";

    public static MyPref_ getMyPref() {
        // Returns null while there is no application instance, so callers must check the result.
        MyApplication app = MyApplication.getInstance();
        if (app == null) {
            return null;
        }
        // Whatever file name MyPref_ asks for is replaced with PREF_FILE, so this store reads and
        // writes the screens' file. The mode is passed through unchanged.
        return new MyPref_(new ContextWrapper(app) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                return super.getSharedPreferences(PREF_FILE, mode);
            }
        });
    }

    public static String getTimestamp() {
        // Whole seconds, truncated: 1 700 000 123 456 ms gives "1700000123".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String md5(String str) {
        return Tool.getMd5(str);
    }

    public static int getMaxInt(List<Integer> list) {
        // Starts at 0, so an empty list, or one holding only negatives, returns 0. For example,
        // [3, -1, 7] gives 7. A null element throws when it is unboxed.
        int max = 0;
        for (Integer value : list) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Builds a JSON array with one object per item; putIntoAssembler fills the current object
     * through put.
     */
    public static abstract class JsonArrayAssembler<T> {
        private final List<T> mList;
        /**
         * Replaced for each item in toString, and put writes into it, so put only works while
         * putIntoAssembler runs.
         */
        private JSONObject mCurrent;

        public JsonArrayAssembler(List<T> list) {
            mList = list;
        }

        public abstract void putIntoAssembler(T item);

        public void put(String key, String value) {
            try {
                mCurrent.put(key, value);
            } catch (JSONException e) {
                // Wraps the checked JSONException so that subclasses need no try block.
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public String toString() {
            JSONArray array = new JSONArray();
            for (T item : mList) {
                // A fresh object per item keeps one item's keys out of the next, so two items give
                // "[{...},{...}]".
                mCurrent = new JSONObject();
                putIntoAssembler(item);
                array.put(mCurrent);
            }
            return array.toString();
        }
    }
}
