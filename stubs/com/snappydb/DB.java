// Stand-in for SnappyDB, whose native library is built for Android only: a key-value store kept
// in a properties file, written through on every change.
package com.snappydb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class DB {
    private final File file;
    private final Properties entries = new Properties();

    DB(File file) throws SnappydbException {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                entries.load(in);
            } catch (IOException e) {
                throw new SnappydbException("Can't read " + file + ": " + e);
            }
        }
    }

    public synchronized boolean exists(String key) {
        return entries.containsKey(key);
    }

    public synchronized void put(String key, String value) throws SnappydbException {
        entries.setProperty(key, value);
        save();
    }

    public synchronized void putLong(String key, long value) throws SnappydbException {
        put(key, Long.toString(value));
    }

    public synchronized long getLong(String key) throws SnappydbException {
        String value = entries.getProperty(key);
        if (value == null) {
            throw new SnappydbException("No such key: " + key);
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new SnappydbException("Not a long: " + key);
        }
    }

    public synchronized void del(String key) throws SnappydbException {
        // Deleting a missing key throws in this stub. SnappyDB passes deletes to LevelDB, where
        // deleting an absent key succeeds.
        if (entries.remove(key) == null) {
            throw new SnappydbException("No such key: " + key);
        }
        save();
    }

    public synchronized void close() throws SnappydbException {
        DBFactory.close(file);
    }

    private void save() throws SnappydbException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            entries.store(out, null);
        } catch (IOException e) {
            throw new SnappydbException("Can't write " + file + ": " + e);
        }
    }
}
