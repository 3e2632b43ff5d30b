// Stand-in for the Firebase Realtime Database, which Maven Central does not serve: one read of
// GET <url>/<path>.json, answered on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DatabaseReference {
    private final String url;
    private final String path;

    DatabaseReference(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (url == null) {
                        throw new IllegalStateException("No database URL is set");
                    }
                    byte[] body;
                    try (InputStream in = new URL(url.replaceAll("/+$", "") + "/" + path + ".json").openStream()) {
                        body = in.readAllBytes();
                    }
                    final Object value = new JSONTokener(new String(body, StandardCharsets.UTF_8)).nextValue();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataChange(new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), value));
                        }
                    });
                } catch (final Exception e) {
                    // Any failure here, such as a missing URL, a network error or bad JSON,
                    // reaches onCancelled. The Firebase SDK cancels only when the server refuses
                    // the read and otherwise waits for a connection.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancelled(new DatabaseError(e.toString()));
                        }
                    });
                }
            }
        }).start();
    }
}
