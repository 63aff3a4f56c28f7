/*
 * Helpers that boot the app in Robolectric and act on it as the launcher, the WebView and a person
 * would; MainActivityTest imports them. launch finds the launcher intent, open builds and sets up
 * that activity, and loaded writes the page it loaded into the WebView's history. run applies each
 * entry of the links property as a tap or a back, then prints chooser intents, started activities,
 * permission requests (granting every new one), newly queued downloads and the page shown. When
 * the activity finishes after starting another, run opens that one and goes on.
 */
package com.example.bridgelogic.westron1082;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * The start: runs the app in Robolectric, its host here, as Android's launcher, its WebView and a
 * person would, and prints what the app does. Not one of the tests:
 * mvn -B test -Dtest=Start -Dlinks="LINK ... back" [-Doffline=true]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Starts the activity the manifest declares for the launcher, with or without a network. */
    static ActivityController<? extends Activity> launch(boolean offline) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (offline) {
            // Clearing the active network info makes the activity's connectivity check find no
            // network.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // The package manager resolves the launcher activity from the manifest, and open reads its
        // component.
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible before any helper
        // looks at its views.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(main, intent).setup();
        // The first page goes into history so that canGoBack and shown see it.
        loaded(screen(controller.get()));
        return controller;
    }

    /** The WebView that is the screen. */
    static WebView screen(Activity activity) {
        // This takes the first child of the content view to be the WebView; any other view there
        // makes the cast throw.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Enters the page the app loaded into the WebView's history, as a page that has loaded is. */
    static void loaded(WebView page) {
        String url = shadowOf(page).getLastLoadedUrl();
        WebBackForwardList history = page.copyBackForwardList();
        // A URL is pushed only when it differs from the current entry, so a repeat call adds
        // nothing. With history [HOME], a last load of HOME pushes nothing, while HOME + "/?pid=1"
        // is pushed and the size becomes 2.
        if (url != null && (history.getSize() == 0 || !url.equals(history.getCurrentItem().getUrl()))) {
            shadowOf(page).pushEntryToHistory(url);
        }
    }

    static String shown(WebView page) {
        return page.copyBackForwardList().getCurrentItem().getUrl();
    }

    /** A tap on a link in the page: the WebView asks the app's WebViewClient. */
    static boolean tap(WebView page, final String url) {
        // Only the WebResourceRequest overload is called, and its result is true when the app took
        // the link over.
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            // The request is marked as a main-frame GET made by a gesture, with no headers.
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.<String, String>emptyMap(); }
        });
    }

    static boolean back(Activity activity) {
        // Only a key-down event is sent, and the activity's onKeyDown result is returned.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void run() throws Exception {
        // -Doffline=true makes Boolean.getBoolean return true.
        Activity activity = launch(Boolean.getBoolean("offline")).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog at launch is printed by title and message and ends the run, so no link is
        // applied.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + ((TextView) dialog.findViewById(R.id.alertTitle)).getText()
                    + ": " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            return;
        }
        System.out.println("page: " + shown(screen(activity)));
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // getLastRequestedPermission keeps returning the last request, so the identity check
        // against this field keeps a request from being answered twice.
        ShadowActivity.PermissionsRequest answered = null;
        // An empty property splits into one empty string, which is skipped.
        for (String link : System.getProperty("links", "").trim().split("\\s+")) {
            if (link.isEmpty()) {
                continue;
            }
            System.out.println("> " + link);
            // Counting before the action means only the downloads it queues are printed.
            int queued = shadowOf(downloads).getRequestCount();
            Intent next = null;
            boolean handedOn = false;
            if (link.equals("back")) {
                back(activity);
            } else {
                tap(screen(activity), link);
            }
            // Every started intent is drained, and the loop's update marks the link as handed on
            // after each one.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; handedOn = true) {
                if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                    System.out.println("chooser: " + started.getCharSequenceExtra(Intent.EXTRA_TITLE) + " -> "
                            + ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
                } else if (started.getComponent() != null) { // else the system's permission screen
                    System.out.println("started: " + started.getComponent().getShortClassName());
                    next = started;
                }
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                handedOn = true;
                System.out.println("permission asked: " + Arrays.toString(asked.requestedPermissions)
                        + " code " + asked.requestCode + "; allowed");
                // Granting before the callback makes a permission check inside it agree with the
                // granted results.
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            for (int n = queued; n < shadowOf(downloads).getRequestCount(); n++) {
                ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(n));
                System.out.println("download queued: " + request.getUri() + " -> " + request.getDestination());
            }
            WebView page = screen(activity);
            // a link the app stopped to hand to a browser or to a download is no page in the WebView
            if (!(handedOn && link.equals(shadowOf(page).getLastLoadedUrl()))) {
                loaded(page);
            }
            System.out.println("page: " + shown(page));
            if (activity.isFinishing()) {
                // Finishing without starting another activity ends the run.
                if (next == null) {
                    System.out.println("the app has ended");
                    return;
                }
                System.out.println("the activity finished; the one it started comes up");
                // The links that follow act on the newly built activity.
                activity = open(next).get();
                System.out.println("page: " + shown(screen(activity)));
            }
        }
    }
}
