package com.sydarex.skins.noob;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Moves the main looper's clock in small steps, so that loads from other threads arrive. */
public class Looping {
    public static void run(Duration fakeTime) throws InterruptedException {
        for (long ms = 0; ms < fakeTime.toMillis(); ms += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
        }
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) throw new AssertionError("not done after 20 s of the fake clock");
    }

    /** Writes the database's skins node into the folder and points the database stand-in at it. */
    public static void database(File folder, String skinsJson) throws Exception {
        Files.write(new File(folder, "skins.json").toPath(), skinsJson.getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.url", folder.toURI().toString());
    }

    /** A small PNG skin in a temporary file, as a file: URL. */
    public static String skinPng(File folder, String name) throws Exception {
        File file = new File(folder, name + ".png");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", file);
        return "file://" + file.getAbsolutePath();
    }
}
