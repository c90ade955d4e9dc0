package com.fenterex.h5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import launch.ActivationServer;
import launch.AppLauncher;
import unnamed.DeviceInfo;
import unnamed.UpdateChecker;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The temp folder holds active.json, the file the server answers from. A test that writes none
     * makes the server fail.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    public File config;
    public ActivationServer server;
    public SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        config = new File(folder.getRoot(), "active.json");
        // Port 0 takes any free port. The server also points the JVM's HTTP proxy at itself, so
        // the splash's request reaches it.
        server = new ActivationServer(0, config);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping the server frees it, so the next test's server can take over the proxy
        // settings.
        server.stop();
    }

    /**
     * Presses a button on the newest alert, then idles the looper 100 ms so the work it posts
     * runs.
     */
    public static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppLauncher.idle(100);
    }

    @Test
    public void activationOpensGameWithServerAnswer() throws Exception {
        // The sample config answers the request. Phone state is refused, so the IMEI read inside
        // read comes back "".
        Files.copy(new File("stubs/run/active.json").toPath(), config.toPath());
        AppLauncher.answerPermissions(splash, Manifest.permission.READ_PHONE_STATE);
        Intent intent = AppLauncher.waitForNextScreen(splash);

        // The request carries the app's refer, the persistent device id and an empty IMEI.
        assertEquals(App.getInstance().refer, server.lastRequest.getString("refer"));
        assertEquals(DeviceInfo.getDeviceId(splash), server.lastRequest.getString("dev"));
        assertEquals("", server.lastRequest.getString("imei"));
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Extra "a" is true when activation answered with a full config.
        assertTrue(intent.getBooleanExtra("a", false));
        assertEquals("http://game.gamehost.example/play/h5?refer=1001.85.2001.1", intent.getStringExtra("url"));
        assertEquals("[\"欢迎来到游戏\"]", intent.getStringExtra("window"));
        assertTrue(intent.getStringExtra("notice").startsWith("[\"服务器维护公告"));
        // The splash finishes once it has started MainActivity.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newerVersionAsksFirstAndCancelGoesOn() throws Exception {
        // Version 2 is above the installed versionCode, so the update dialog shows before anything
        // starts. The empty url object later yields an empty url extra.
        Files.write(config.toPath(), ("{\"ad\":\"\",\"update\":{\"version\":2,\"msg\":\"新版本\"},"
                + "\"tj\":{\"ad_log\":\"2\"},\"url\":{}}").getBytes());
        AppLauncher.answerPermissions(splash);
        // Null here means the wait stopped on the dialog, not on a started screen.
        assertNull(AppLauncher.waitForNextScreen(splash));
        assertEquals("新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Cancel runs next, which starts MainActivity with "a" false and an empty url.
        click(DialogInterface.BUTTON_NEGATIVE);
        Intent intent = AppLauncher.waitForNextScreen(splash);
        assertFalse(intent.getBooleanExtra("a", true));
        assertEquals("", intent.getStringExtra("url"));
    }

    @Test
    public void updateRunsNextUnlessNewerAndUpdateOpensApk() throws Exception {
        AtomicInteger next = new AtomicInteger();
        // A null update and version 1 both run next directly, since neither is above the installed
        // version. That leaves the counter at 2.
        UpdateChecker.check(splash, null, next::incrementAndGet);
        UpdateChecker.check(splash, new JSONObject("{\"version\":1}"), next::incrementAndGet);
        assertEquals(2, next.get());

        // Discards an already started activity so the next read returns the VIEW intent.
        shadowOf(splash).getNextStartedActivity();
        UpdateChecker.check(splash, new JSONObject("{\"version\":5,\"url\":\"http://x.example/a.apk\"}"), next::incrementAndGet);
        click(DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://x.example/a.apk", view.getDataString());
        assertTrue(splash.isFinishing());
        // Choosing update never runs next, so the counter stays at 2.
        assertEquals(2, next.get());
    }

    @Test
    public void refusedStorageAsksAgainOrQuits() {
        // Refusing storage shows a dialog with 去授权 and 退出游戏 buttons in place of activating.
        AppLauncher.answerPermissions(splash, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("去授权", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("退出游戏", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        // The positive button asks again, which answerPermissions consumes. Refusing a second time
        // and pressing the negative button finishes the splash.
        click(DialogInterface.BUTTON_POSITIVE);
        AppLauncher.answerPermissions(splash, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        // No activation request was sent, because the server never saw one.
        assertNull(server.lastRequest);
    }

    @Test
    public void failedActivationOffersRetry() throws Exception {
        // With no config written, the server throws while reading it and answers 500. The splash
        // then shows the retry text and hides the spinner.
        AppLauncher.answerPermissions(splash);
        AppLauncher.waitForNextScreen(splash);
        assertEquals("加载失败，请点我重试....", splash.messageView.getText().toString());
        assertEquals(View.INVISIBLE, splash.progressView.getVisibility());

        // Tapping the text shows the spinner and retries, which fails again. The two failures
        // leave two toasts shown.
        splash.messageView.performClick();
        assertEquals(View.VISIBLE, splash.progressView.getVisibility());
        AppLauncher.waitForNextScreen(splash);
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
