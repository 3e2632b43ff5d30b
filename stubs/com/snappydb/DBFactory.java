// Stand-in for SnappyDB, whose native library is built for Android only. A database opened
// again while open is the same one.
package com.snappydb;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DBFactory {
    private static final Map<String, DB> open = new HashMap<>();

    public static synchronized DB open(Context context, String dbName) throws SnappydbException {
        File file = new File(context.getFilesDir(), dbName + ".snappydb").getAbsoluteFile();
        DB db = open.get(file.getPath());
        if (db == null) {
            db = new DB(file);
            open.put(file.getPath(), db);
        }
        return db;
    }
}
