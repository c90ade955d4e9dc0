/*
 * Tests MainActivity's game address and its timed dialogs. The address is either the default or a
 * server address with the app's refer merged in, followed by the device id. The dialogs are a
 * window message and notices, and back only navigates when the web view has history.
 */
package com.fenterex.h5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import launch.AppLauncher;
import unnamed.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Pauses the Choreographer shadow so frame callbacks don't run on their own during these
        // tests.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Builds the activity from createIntent with the flag true and the given url, plus notice and
     * window as JSON arrays, then runs it through setup.
     */
    public static MainActivity start(String url, String notice, String window) {
        return Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(App.getInstance(), true, url, notice, window)).setup().get();
    }

    @Test
    public void gameLoadsDefaultOrServerAddressWithAppRefer() {
        String dev = "dev=" + DeviceInfo.getDeviceId(App.getInstance()) + "&_box=1";
        // An empty url falls back to the default address with the app's refer, then dev and _box=1
        // are appended.
        assertEquals("http://game.gamehost.example/play/h5?refer=1001.85.2001.1&" + dev,
                shadowOf(start("", "", "").webView).getLastLoadedUrl());
        // A server refer of 3003.86.9.9 keeps its first two fields and takes the last two from the
        // app's 1001.85.2001.1, giving 3003.86.2001.1.
        assertEquals("http://game.example/h5?refer=3003.86.2001.1&x=1&" + dev,
                shadowOf(start("http://game.example/h5?refer=3003.86.9.9&x=1", "", "").webView).getLastLoadedUrl());
        // Without a refer parameter none is added; only dev and _box are appended.
        assertEquals("http://game.example/h5?x=1&" + dev,
                shadowOf(start("http://game.example/h5?x=1", "", "").webView).getLastLoadedUrl());
        assertTrue(ShadowLog.getLogsForTag("GDTAction").stream().anyMatch(log -> log.msg.startsWith("START_APP")));
    }

    @Test
    public void noticesOpenAfterTheirDelayAndBackGoesBack() {
        MainActivity main = start("", "[\"notice 1\",\"\",\"notice 2\"]", "[\"window\"]");
        // By 1.5 seconds only the window message has shown. By 2.5 seconds the two notices follow,
        // and the empty notice is skipped.
        AppLauncher.idle(1500);
        assertEquals(List.of("window"), AppLauncher.shownMessages());
        AppLauncher.idle(1000);
        assertEquals(List.of("window", "notice 1", "notice 2"), AppLauncher.shownMessages());

        // With no history, back does not call goBack. Once canGoBack is true, a second press goes
        // back exactly once.
        main.onBackPressed();
        assertEquals(0, shadowOf(main.webView).getGoBackInvocations());
        shadowOf(main.webView).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(main.webView).getGoBackInvocations());
    }
}
