/*
 * Robolectric tests that launch the app's launcher activity through the Start helpers and act on
 * it as a user would: tapping links through its WebViewClient, firing its DownloadListener,
 * pressing back and answering permission requests by calling onRequestPermissionsResult directly.
 * Each test then reads what the activity did through shadows: the last URL loaded, the next
 * started intent, queued DownloadManager requests, dialogs and toasts. Every test builds a fresh
 * activity with start or withHistory, which fill the activity and page fields that the other
 * helpers read, so one of them must run first. StoppableWebView replaces the WebView shadow only
 * in the test whose Config names it.
 */
package com.example.bridgelogic.westron1082;

import static com.example.bridgelogic.westron1082.Start.back;
import static com.example.bridgelogic.westron1082.Start.launch;
import static com.example.bridgelogic.westron1082.Start.screen;
import static com.example.bridgelogic.westron1082.Start.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every portal address below is built on HOME, so the tests compare the exact strings the
     * activity loads.
     */
    static final String HOME = "http://203.0.113.26";
    /**
     * In these tests the WebView moves to this page after an outside link or a PDF is handed on
     * from a page that has history.
     */
    static final String EXTERNAL_LINKS = HOME + "/?pid=402&action=external_links";
    /**
     * COMS and PNR are outside addresses that the activity should hand to a browser chooser
     * instead of loading.
     */
    static final String COMS = "http://www.coms.indianrailways.gov.in/criscm/home.seam";
    static final String PNR = "http://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.html?locale=en";
    /**
     * STEPS and ATVM are PDF guides on the portal host, and tapping one goes through the storage
     * permission and DownloadManager path.
     */
    static final String STEPS = HOME + "/images/rail/Steps%20to%20use%20UTS%20mobile%20App.pdf";
    static final String ATVM = HOME + "/images/rail/Final%20ATVM%20instructions%20for%20DISHA%20dtd%2019.03.2018.pdf";
    /**
     * The same one-element array is passed to grantPermissions and to onRequestPermissionsResult,
     * so both name the permission the activity asked for.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Robolectric's WebView, which also tells whether the app stopped the load it asked for. */
    @Implements(WebView.class)
    public static class StoppableWebView extends ShadowWebView {
        /**
         * Nothing resets this flag, so a test sees whether stopLoading was called at any time
         * since launch.
         */
        boolean stopped;

        @Implementation
        protected void stopLoading() {
            stopped = true;
        }
    }

    /**
     * start and withHistory set these two fields, and chooserTarget, downloads and download read
     * them.
     */
    Activity activity;
    WebView page;

    void start() throws Exception {
        // With false, connectivity is left as Robolectric provides it, so no error dialog comes
        // up, and get() returns the activity after setup.
        activity = launch(false).get();
        page = screen(activity);
    }

    /** The page that is on the screen has a page behind it, as after a tap in the portal. */
    void withHistory() throws Exception {
        start();
        // The extra entry makes canGoBack true, which sends the activity's back and outside-link
        // handling down its with-history branch.
        shadowOf(page).pushEntryToHistory(HOME + "/?pid=1");
    }

    /**
     * Takes the next started intent off the shadow's queue and checks that it is a chooser titled
     * "Select Browser", then returns the intent it wraps. A second call sees the following intent
     * or null.
     */
    Intent chooserTarget() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Select Browser", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    ShadowDownloadManager downloads() {
        // The shadow of the app's DownloadManager holds every request the activity enqueued, in
        // order.
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    void download(String url) {
        // Calls the listener that the activity registered on the WebView, as the WebView would for
        // a download: only the URL and a PDF mime type are given, and the length is 1.
        shadowOf(page).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 1);
    }

    @Test
    public void launchShowsHomePageInJavaScriptWebView() throws Exception {
        start();
        assertEquals(HOME, shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Without a network the activity shows an "Error" dialog, and its positive button restarts by
     * starting MainActivity again and finishing.
     */
    @Test
    public void withoutNetworkErrorDialogAndTryAgainRestarts() throws Exception {
        activity = launch(true).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("No internet connection was found!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog posts the button's click handler to the main looper, so the looper has to be
        // idled before isFinishing can show the result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void portalLinkLoadsInSameWebViewAndIsRemembered() throws Exception {
        start();
        String link = HOME + "/?pid=10&action=timetable";
        // tap returns the client's answer: true, while the activity loads the link itself and
        // stores it in its url field.
        assertTrue(tap(page, link));
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
        assertEquals(link, ((MainActivity) activity).url);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void externalSiteOpensChooserAndStaysWhenNothingIsBehind() throws Exception {
        start();
        // With nothing behind, the outside address stays as the last loaded URL: the activity
        // opens the chooser and loads no fallback page.
        tap(page, COMS);
        assertEquals(COMS, chooserTarget().getDataString());
        assertEquals(COMS, shadowOf(page).getLastLoadedUrl());

        tap(page, PNR);
        assertEquals(PNR, chooserTarget().getDataString());
        // chooserTarget already took the only intent, so null shows that the second tap started
        // nothing besides its chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void externalSiteOpensChooserThenExternalLinksOrFeedbackPage() throws Exception {
        withHistory();
        tap(page, "https://www.utsonmobile.indianrail.gov.in/RDS/login");
        assertEquals("https://www.utsonmobile.indianrail.gov.in/RDS/login", chooserTarget().getDataString());
        // With history, an outside link goes to the chooser and the WebView moves on to
        // EXTERNAL_LINKS, while the contacts link leads to the feedback page.
        assertEquals(EXTERNAL_LINKS, shadowOf(page).getLastLoadedUrl());

        tap(page, "https://www.vendor-portal.example/contacts.html");
        assertEquals("https://www.vendor-portal.example/contacts.html", chooserTarget().getDataString());
        assertEquals(HOME + "/?pid=406&action=feedback", shadowOf(page).getLastLoadedUrl());

        String section = "http://www.wr.indianrailways.gov.in/view_section.jsp?lang=0&id=0,6,639";
        // An outside URL that reaches the DownloadListener is handed to the chooser just as a tap
        // is, followed by EXTERNAL_LINKS.
        download(section);
        assertEquals(section, chooserTarget().getDataString());
        assertEquals(EXTERNAL_LINKS, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void pdfGuideAsksStoragePermissionAndQueuesGuideOnceGranted() throws Exception {
        withHistory();
        tap(page, STEPS);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A tap on a guide asks with request code 786, and nothing is queued until the answer
        // comes.
        assertEquals(786, asked.requestCode);
        assertEquals(STORAGE[0], asked.requestedPermissions[0]);
        assertEquals(0, downloads().getRequestCount());

        // The permission is granted first so that a permission check inside the callback agrees
        // with the granted result passed to it.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(786, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals(STEPS, request.getUri().toString());
        // The request saves to a file named download in the Download directory, with a
        // notification shown when it completes.
        assertTrue(request.getDestination().getPath().endsWith("/Download/download"));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
        assertEquals(EXTERNAL_LINKS, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = StoppableWebView.class)
    public void pdfGuideRefusedQueuesNothingGrantedQueuesTheGuideTappedOnce() throws Exception {
        start();
        tap(page, ATVM);
        // A denied answer queues nothing, and the later tap and grant produce the single request
        // checked below.
        activity.onRequestPermissionsResult(786, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(0, downloads().getRequestCount());

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        tap(page, ATVM);
        activity.onRequestPermissionsResult(786, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(ATVM, shadowOf(downloads().getRequest(0)).getUri().toString());
        // a load left running would reach the DownloadListener and queue the guide a second time
        assertTrue(((StoppableWebView) Shadow.extract(page)).stopped);
    }

    @Test
    public void pdfGuideFromDownloadListenerQueuesWithPermissionElseAsksForIt() throws Exception {
        start();
        download(ATVM);
        // The DownloadListener asks with request code 1, not the 786 used for taps.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, downloads().getRequestCount());

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // The granted answer to code 1 queues the ATVM guide asked for earlier, and the two later
        // calls each queue directly, so indices 0, 1 and 2 hold ATVM, ATVM and STEPS.
        activity.onRequestPermissionsResult(1, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        download(ATVM);
        download(STEPS);
        assertEquals(ATVM, shadowOf(downloads().getRequest(0)).getUri().toString());
        assertEquals(ATVM, shadowOf(downloads().getRequest(1)).getUri().toString());
        assertEquals(STEPS, shadowOf(downloads().getRequest(2)).getUri().toString());
    }

    /**
     * Back with history puts a new WebView loading HOME on the screen, starts MainActivity and
     * finishes the current activity.
     */
    @Test
    public void backWithHistoryOpensHomeInNewWebViewAndRestarts() throws Exception {
        withHistory();
        assertTrue(back(activity));
        WebView home = screen(activity);
        assertNotSame(page, home);
        assertEquals(HOME, shadowOf(home).getLastLoadedUrl());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithoutHistoryReloadsHomeAndSecondBackWithin2sLeaves() throws Exception {
        start();
        back(activity);
        assertEquals(HOME, shadowOf(page).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // The first back opened a window of about two seconds. Idling 2001 ms lets it expire, so
        // the next back only opens a new window and the one after it leaves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        back(activity);
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAtHomePageFinishes() throws Exception {
        start();
        // Once the home page is current, a single back finishes without the two-press window.
        tap(page, HOME + "/");
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorShowsToastWithDescription() throws Exception {
        withHistory();
        // Back replaced the WebView, so the client that gets the error is taken from the new view.
        back(activity);
        WebView view = screen(activity);
        // The error code -2 and its description reach the deprecated onReceivedError overload, and
        // the toast shows the description.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", HOME);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotationRestoresWebViewHistory() throws Exception {
        ActivityController<? extends Activity> controller = launch(false);
        shadowOf(screen(controller.get())).pushEntryToHistory(HOME + "/?pid=1");
        // recreate runs the save and restore of a rotation, and the new activity's WebView must
        // bring back the pushed entry, its back step and JavaScript.
        controller.recreate();
        WebView restored = screen(controller.get());
        assertTrue(restored.canGoBack());
        assertTrue(restored.getSettings().getJavaScriptEnabled());
        assertEquals(HOME + "/?pid=1", restored.copyBackForwardList().getCurrentItem().getUrl());
    }
}
