/*
 * Robolectric tests of App startup. They cover the refer read from game data, which ad SDK starts
 * for a given channel, a channel in the APK's zip comment taking precedence, and closing open
 * activities on an uncaught error.
 */
package com.fenterex.h5;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApkChannelReader;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startReadsGamedataAndStartsGdtForChannel85() {
        App app = App.getInstance();
        // Channel 85, the second field of the refer, starts GDT and leaves AppLog off.
        assertEquals("1001.85.2001.1", app.refer);
        assertTrue(app.gdtSdkInitialized);
        assertFalse(app.isJrttInitialized);
    }

    @Test
    public void apkChannelWinsOverGamedataAndChannel86StartsAppLog() throws Exception {
        App app = App.getInstance();
        Path apk = new File(app.getPackageCodePath()).toPath();
        byte[] original = Files.readAllBytes(apk);
        byte[] comment = "lk_sy_android=1002.86.3001.2".getBytes();
        ByteBuffer channelApk = ByteBuffer.allocate(original.length + comment.length).order(ByteOrder.LITTLE_ENDIAN);
        // The last two bytes of a zip's end record hold its comment length. The code assumes the
        // APK ends with an empty comment, writes the length there little-endian and appends the
        // text. Here that is 28 bytes for "lk_sy_android=1002.86.3001.2". The absolute putShort
        // leaves the buffer position alone.
        channelApk.put(original).put(comment).putShort(original.length - 2, (short) comment.length);
        try {
            Files.write(apk, channelApk.array());
            app.loadGameData();
            assertEquals("def", ApkChannelReader.read(apk.toFile(), "other", "def"));
        } finally {
            // Restoring in finally keeps the APK untouched for later tests, even when an assertion
            // fails.
            Files.write(apk, original);
        }
        // Checked after the restore, because loadGameData has already copied the value into App.
        assertEquals("1002.86.3001.2", app.refer);
        assertTrue(app.isJrttInitialized);

        File notZip = File.createTempFile("channel", ".apk");
        // An empty temp file is not a zip, so ZipFile throws an IOException and the default comes
        // back. A path under a plain file can't be opened either.
        assertEquals("def", ApkChannelReader.read(notZip, "lk_sy_android", "def"));
        assertEquals("def", ApkChannelReader.read(new File(notZip, "missing.apk"), "lk_sy_android", "def"));
    }

    @Test
    public void uncaughtErrorFinishesOpenActivities() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(App.getInstance(), false, "", "", "")).setup().get();
        // The thread's error reaches the default handler installed at startup, which finishes
        // every activity.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("test error");
        });
        thread.start();
        thread.join();
        assertTrue(main.isFinishing());
    }
}
