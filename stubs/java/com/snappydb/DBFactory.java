// Stand-in for SnappyDB's DBFactory (the served AAR needs native code): opens the JSON file store in the app's files directory.
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {

    public static DB open(Context context) throws SnappydbException {
        File dir = new File(context.getFilesDir(), "snappydb");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SnappydbException("Cannot create " + dir);
        }
        return new DB(dir);
    }
}
