// Stand-in for SnappyDB, whose native library is built for Android only. As with SnappyDB, a
// database is locked while open: opening it again before close fails.
package com.snappydb;

import android.content.Context;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class DBFactory {
    private static final Set<String> open = new HashSet<>();

    public static synchronized DB open(Context context, String dbName) throws SnappydbException {
        File file = new File(context.getFilesDir(), dbName + ".snappydb").getAbsoluteFile();
        if (!open.add(file.getPath())) {
            throw new SnappydbException("Lock held, already open: " + file);
        }
        return new DB(file);
    }

    static synchronized void close(File file) {
        open.remove(file.getPath());
    }
}
