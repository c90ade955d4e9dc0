// The start: Robolectric plays the phone. It creates App and SplashActivity from the manifest, answers the permission
// request as a user who allows, runs the looper until MainActivity starts and prints what the screens show.
// The activation server stand-in answers from -Dactive=FILE (default stubs/run/active.json).
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.fenterex.h5.MainActivity;
import com.fenterex.h5.SplashActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ShadowChoreographer.setPaused(true);
        ActivationServer server = new ActivationServer(0, new File(System.getProperty("active", "stubs/run/active.json")));
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            answerPermissions(splash);
            Intent intent = waitForNextScreen(splash);
            System.out.println("Splash: spinner " + (splash.progressView.getVisibility() == View.VISIBLE ? "on" : "off")
                    + ", text \"" + splash.messageView.getText() + "\"");
            if (intent != null) {
                System.out.println("Splash started " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
                MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
                System.out.println("Game view loaded " + shadowOf(main.webView).getLastLoadedUrl());
                idle(3000);
            }
            for (String message : shownMessages())
                System.out.println("Dialog: " + message);
        } finally {
            server.stop();
        }
    }

    /** Answers the splash's permission request as a user who allows all but the refused permissions. */
    public static void answerPermissions(SplashActivity splash, String... refused) {
        Intent request = shadowOf(splash).getNextStartedActivity();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (Arrays.asList(refused).contains(names[i]))
                results[i] = PackageManager.PERMISSION_DENIED;
            else
                shadowOf(splash.getApplication()).grantPermissions(names[i]);
        }
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Runs the looper until the splash starts the next screen (returned), shows a dialog or its message. */
    public static Intent waitForNextScreen(SplashActivity splash) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle(100);
            Intent next = shadowOf(splash).peekNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (next != null || (dialog != null && dialog.isShowing()) || splash.messageView.getVisibility() == View.VISIBLE)
                return next;
            Thread.sleep(50);
        }
        return null;
    }

    /** The messages of the dialogs shown so far, in order. */
    public static List<String> shownMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
        return messages;
    }

    /** Lets time pass on the main looper a tenth of a second at a time, so that each step's posts run in turn. */
    public static void idle(long millis) {
        for (long passed = 0; passed < millis; passed += 100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
