/*
 * Hosts a full-screen WebView that shows a fixed home site and sends selected links elsewhere.
 * onCreate checks connectivity, builds or reuses the WebView, and installs a download listener
 * plus a navigation client chosen by SDK level. Both compare each address against a fixed set,
 * opening matches through an app chooser and queueing two PDF files with DownloadManager. The
 * field url is shared state: the N-and-above client and the two isStoragePermissionGranted methods
 * write it, and onRequestPermissionsResult reads it to pick which PDF to fetch once storage
 * permission is granted. onKeyDown reloads the home page on Back and exits on a second press
 * within two seconds, while the save and restore callbacks carry the page history across
 * recreation.
 */
package com.example.bridgelogic.westron1082;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * One activity owns the whole screen. Its content view is swapped between the inflated layout and
 * a WebView built in code, so web_view is whichever view is currently shown.
 */
public class MainActivity extends Activity {


    ArrayList<String> StoreContacts;
    ArrayAdapter<String> arrayAdapter;
    Cursor cursor;
    String name ,phonenumber;
    /**
     * Request code that both isStoragePermissionGranted methods pass to
     * ActivityCompat.requestPermissions. onRequestPermissionsResult does not compare request
     * codes, so this code and REQUEST_WRITE_PERMISSION lead to the same download handling.
     */
    public static final int RequestPermissionCode  = 1 ;


    /**
     * Starts as the layout's WebView. WebViewURl replaces it with a new instance, and every later
     * loadUrl, canGoBack and saveState call acts on the current reference.
     */
    private WebView web_view;
    /**
     * Set on a Back press and cleared by a delayed runnable 2000 ms later. A second Back while it
     * is true exits through super.onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;
    private TelephonyManager mTelephonyManager;
    String toker;
    /**
     * Last address recorded by the N-and-above navigation client or set by
     * isStoragePermissionGranted1/2. onRequestPermissionsResult downloads from it and onKeyDown
     * compares it with the home address. It starts empty, so neither match holds until something
     * writes it.
     */
    String url = "";
    /**
     * Request code for the write-storage prompt raised from the N-and-above navigation client. Its
     * result is handled by the same onRequestPermissionsResult branch as RequestPermissionCode.
     */
    private static final int REQUEST_WRITE_PERMISSION = 786;

    /**
     * Silences lint's API-level warnings for the version-gated calls made inside this method's
     * anonymous classes.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        web_view = findViewById(R.id.web_view);
        // Enables JavaScript on the inflated view. This matters when the activity is recreated
        // from saved state, because then the layout view stays in use and WebViewURl is not
        // called.
        web_view.getSettings().setJavaScriptEnabled(true);


        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active. That case shows only the
        // error dialog, and no page or download listener is set up.
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    this);

            // Setting Dialog Title
            alertDialog.setTitle("Error");

            // Setting Dialog Icon
            alertDialog.setIcon(R.drawable.error);

            // Setting Dialog Message
            alertDialog.setMessage("No internet connection was found!");

            // Setting Positive Button
            alertDialog.setPositiveButton("Try again",
                    new DialogInterface.OnClickListener() {
                        // finish followed by startActivity with the same intent throws away this
                        // instance and launches a fresh one, which runs the connectivity check
                        // again from the start.
                        public void onClick(DialogInterface dialog, int which) {

                            // After pressing "try again",
                            // activity restart
                            finish();
                            startActivity(getIntent());
                        }
                    });

            // Setting Negative Button
            alertDialog.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // System.exit terminates the whole process with status 1, not just
                            // this activity.
                            System.exit(1);
                            finish();
                        }
                    });
            // Showing Alert Message
            alertDialog.show();
        } else {

            // Load Default URL Home Page
            if (savedInstanceState == null) {

                // WebViewURl must run before loadUrl and setContentView, because it replaces
                // web_view with a new instance. The two calls that follow then act on that new
                // view and put it on screen in place of the layout.
                WebViewURl();
                web_view.loadUrl("http://203.0.113.26");
                setContentView(web_view);

            }

            // Registered on whichever WebView is current at this point. Each branch below compares
            // the address exactly, so a query string or trailing slash that differs falls through
            // untouched. The strings are all distinct, so at most one branch runs per call.
            web_view.setDownloadListener(new DownloadListener() {

                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    Log.e("Downloading loading url", url);
                    if (url.equals("http://203.0.113.26/images/rail/Steps%20to%20use%20UTS%20mobile%20App.pdf")) {



                        // From Android N on, the download goes through
                        // isStoragePermissionGranted1. That method enqueues it at once if write
                        // access is held, or requests access and leaves the download to
                        // onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            isStoragePermissionGranted1();

                        } else {

                            // Older releases queue the file straight away. It is saved in the
                            // public Downloads directory under the fixed name download, and a
                            // notification is shown when it finishes.
                            DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));

                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility
                                    (DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request.setDestinationInExternalPublicDir
                                    (Environment.DIRECTORY_DOWNLOADS, "download");
                            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            dm.enqueue(request);
                            // canGoBack guards against the first page in the history. When there
                            // is earlier history, the view is sent to the external-links page.
                            if (web_view.canGoBack()) {
                                web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                                setContentView(web_view);
                            }


                        }

                    }

                    if (url.equals("http://203.0.113.26/images/rail/Final%20ATVM%20instructions%20for%20DISHA%20dtd%2019.03.2018.pdf")) {



                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            // Same flow as the other PDF, but isStoragePermissionGranted2 stores
                            // this file's address in the shared url field, so a later permission
                            // grant downloads this file.
                            isStoragePermissionGranted2();

                        } else {

                            DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));

                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility
                                    (DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request.setDestinationInExternalPublicDir
                                    (Environment.DIRECTORY_DOWNLOADS, "download");
                            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            dm.enqueue(request);
                            if (web_view.canGoBack()) {
                                web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                                setContentView(web_view);
                            }


                        }

                    }


                    // For outside pages, an ACTION_VIEW intent is wrapped in createChooser. The
                    // user picks an app each time instead of the WebView handling the address.
                    if (url.equals("http://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.html?locale=en")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.html?locale=en"));

                        Intent chooser = Intent.createChooser(intent, "Select Browser");

                        // Try to invoke the intent.
                        startActivity(chooser);
                        if (web_view.canGoBack()) {
                            web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                            setContentView(web_view);


                        }
                    }
                    // Either of two older enquiry addresses is redirected to the same current
                    // enquiry address before it is handed to the chooser.
                    if (url.equals("http://www.indianrail.gov.in/pnr_Enq.html") || url.equals("http://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.jsp")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.html?locale=en"));

                        Intent chooser = Intent.createChooser(intent, "Select Browser");

                        // Try to invoke the intent.
                        startActivity(chooser);
                        if (web_view.canGoBack()) {
                            web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                            setContentView(web_view);


                        }
                    }


                    if (url.equals("https://www.utsonmobile.indianrail.gov.in/RDS/login") || url.equals("https://www.utsonmobile.indianrail.gov.in/")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.utsonmobile.indianrail.gov.in/RDS/login"));

                        Intent chooser = Intent.createChooser(intent, "Select Browser");

                        // Try to invoke the intent.
                        startActivity(chooser);
                        if (web_view.canGoBack()) {
                            web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                            setContentView(web_view);


                        }
                    }



                    if (url.equals("http://www.wr.indianrailways.gov.in/view_section.jsp?lang=0&id=0,6,639")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.wr.indianrailways.gov.in/view_section.jsp?lang=0&id=0,6,639"));

                        Intent chooser = Intent.createChooser(intent, "Select Browser");

                        // Try to invoke the intent.
                        startActivity(chooser);
                        if (web_view.canGoBack()) {
                            web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                            setContentView(web_view);


                        }
                    }



                    if (url.equals("http://www.coms.indianrailways.gov.in/criscm/home.seam")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.coms.indianrailways.gov.in/criscm/home.seam"));

                        Intent chooser = Intent.createChooser(intent, "Select Browser");

                        // Try to invoke the intent.
                        startActivity(chooser);
                        if (web_view.canGoBack()) {
                            web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                            setContentView(web_view);


                        }
                    }

                    // Unlike the other external links, this branch returns the WebView to the
                    // feedback page rather than the external-links page.
                    if (url.equals("https://www.vendor-portal.example/contacts.html")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.vendor-portal.example/contacts.html"));

                        Intent chooser = Intent.createChooser(intent, "Select Browser");

                        // Try to invoke the intent.
                        startActivity(chooser);
                        if (web_view.canGoBack()) {
                            web_view.loadUrl("http://203.0.113.26/?pid=406&action=feedback");
                            setContentView(web_view);


                        }
                    }

                }

            });




        }



        // Picks a navigation client by SDK level. From N on, the WebResourceRequest overload is
        // used, and older releases get the deprecated String overload. setWebViewClient keeps a
        // single client, so this replaces the error-toast client installed by WebViewURl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){


            web_view.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {


                    // Every tapped address is loaded into this same view first. Branches below
                    // that match call stopLoading to halt it, and all other links keep loading in
                    // the WebView.
                    view.loadUrl(request.getUrl().toString());
                    // Records the address in the shared field. onRequestPermissionsResult later
                    // uses it to choose between the two PDFs, and onKeyDown compares it with the
                    // home address.
                    url = request.getUrl().toString();
                    Log.e("Url===>", request.getUrl().toString());

                    if (url.equals("http://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.html?locale=en")) {

                        view.stopLoading();


                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.html?locale=en"));

                        Intent chooser = Intent.createChooser(intent, "Select Browser");

                        // Try to invoke the intent.
                        startActivity(chooser);
                        if (web_view.canGoBack()) {
                            web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                            setContentView(web_view);


                        }
                    }
                    if (url.equals("http://www.indianrail.gov.in/pnr_Enq.html") || url.equals("http://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.jsp")) {

                        view.stopLoading();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.html?locale=en"));

                        Intent chooser = Intent.createChooser(intent, "Select Browser");

                        // Try to invoke the intent.
                        startActivity(chooser);
                        if (web_view.canGoBack()) {
                            web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                            setContentView(web_view);


                        }
                    }


                    if (url.equals("https://www.utsonmobile.indianrail.gov.in/RDS/login")) {
                        view.stopLoading();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.utsonmobile.indianrail.gov.in/RDS/login"));

                        Intent chooser = Intent.createChooser(intent, "Select Browser");

                        // Try to invoke the intent.
                        startActivity(chooser);
                        if (web_view.canGoBack()) {
                            web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                            setContentView(web_view);


                        }
                    }



                    if (url.equals("http://www.wr.indianrailways.gov.in/view_section.jsp?lang=0&id=0,6,639")) {
                        view.stopLoading();

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.wr.indianrailways.gov.in/view_section.jsp?lang=0&id=0,6,639"));

                        Intent chooser = Intent.createChooser(intent, "Select Browser");

                        // Try to invoke the intent.
                        startActivity(chooser);
                        if (web_view.canGoBack()) {
                            web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                            setContentView(web_view);


                        }
                    }



                    if (url.equals("http://www.coms.indianrailways.gov.in/criscm/home.seam")) {
                        view.stopLoading();

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.coms.indianrailways.gov.in/criscm/home.seam"));

                        Intent chooser = Intent.createChooser(intent, "Select Browser");

                        // Try to invoke the intent.
                        startActivity(chooser);
                        if (web_view.canGoBack()) {
                            web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                            setContentView(web_view);


                        }
                    }

                    if (url.equals("https://www.vendor-portal.example/contacts.html")) {
                        view.stopLoading();

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.vendor-portal.example/contacts.html"));

                        Intent chooser = Intent.createChooser(intent, "Select Browser");

                        // Try to invoke the intent.
                        startActivity(chooser);
                        if (web_view.canGoBack()) {
                            web_view.loadUrl("http://203.0.113.26/?pid=406&action=feedback");
                            setContentView(web_view);


                        }
                    }

                    // A PDF link halts the page load and requests write-storage permission with
                    // REQUEST_WRITE_PERMISSION. The download itself happens in
                    // onRequestPermissionsResult, using the address stored in url a few lines
                    // above.
                    if (url.equals("http://203.0.113.26/images/rail/Final%20ATVM%20instructions%20for%20DISHA%20dtd%2019.03.2018.pdf")) {
                        view.stopLoading();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
                        } else {


                            DownloadManager.Request request1=new DownloadManager.Request(Uri.parse(url));

                            request1.allowScanningByMediaScanner();
                            request1.setNotificationVisibility
                                    (DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request1.setDestinationInExternalPublicDir
                                    (Environment.DIRECTORY_DOWNLOADS, "download");
                            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            dm.enqueue(request1);
                            if (web_view.canGoBack()) {
                                web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                                setContentView(web_view);
                            }

                        }
                    }



                    // Same handling as the other PDF. If the grant arrives with url holding this
                    // address, onRequestPermissionsResult's fallback already resolves to this
                    // file.
                    if (url.equals("http://203.0.113.26/images/rail/Steps%20to%20use%20UTS%20mobile%20App.pdf")) {
                        view.stopLoading();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
                        } else {


                            DownloadManager.Request request2=new DownloadManager.Request(Uri.parse(url));

                            request2.allowScanningByMediaScanner();
                            request2.setNotificationVisibility
                                    (DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request2.setDestinationInExternalPublicDir
                                    (Environment.DIRECTORY_DOWNLOADS, "download");
                            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            dm.enqueue(request2);
                            if (web_view.canGoBack()) {
                                web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                                setContentView(web_view);
                            }

                        }
                    }


                    // Returning true tells the WebView that the app handled the navigation. Pages
                    // still appear only because of the explicit loadUrl at the top of this method.
                    return true;

                }
            });

        } else  {

            // Client for releases below N. Its url parameter shadows the field, so the shared url
            // is not updated on this path, and PDFs are queued directly with no runtime permission
            // step.
            web_view.setWebViewClient(new WebViewClient() {
                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, String url) {


                    // As in the newer client, each address is loaded first and matching branches
                    // then redirect it elsewhere.
                    view.loadUrl(url);
                    Log.e("web view click==>", url);

                    if (url.equals("http://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.html?locale=en")) {

                        view.stopLoading();


                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.html?locale=en"));

                        Intent chooser = Intent.createChooser(intent, "Select Browser");

                        // Try to invoke the intent.
                        startActivity(chooser);
                        if (web_view.canGoBack()) {
                            web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                            setContentView(web_view);


                        }
                    }
                    if (url.equals("http://www.indianrail.gov.in/pnr_Enq.html") || url.equals("http://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.jsp")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.indianrail.gov.in/enquiry/PNR/PnrEnquiry.html?locale=en"));

                        Intent chooser = Intent.createChooser(intent, "Select Browser");

                        // Try to invoke the intent.
                        startActivity(chooser);
                        if (web_view.canGoBack()) {
                            // This branch returns the view to the home page rather than the
                            // external-links page used by the other external links.
                            web_view.loadUrl("http://203.0.113.26");
                            setContentView(web_view);


                        }
                    }

                    if (url.equals("https://www.utsonmobile.indianrail.gov.in/RDS/login")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.utsonmobile.indianrail.gov.in/RDS/login"));

                        Intent chooser = Intent.createChooser(intent, "Select Browser");

                        // Try to invoke the intent.
                        startActivity(chooser);
                        if (web_view.canGoBack()) {
                            web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                            setContentView(web_view);


                        }
                    }



                    if (url.equals("http://www.wr.indianrailways.gov.in/view_section.jsp?lang=0&id=0,6,639")) {


                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.wr.indianrailways.gov.in/view_section.jsp?lang=0&id=0,6,639"));

                        Intent chooser = Intent.createChooser(intent, "Select Browser");

                        // Try to invoke the intent.
                        startActivity(chooser);
                        if (web_view.canGoBack()) {
                            web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                            setContentView(web_view);


                        }
                    }



                    if (url.equals("http://www.coms.indianrailways.gov.in/criscm/home.seam")) {


                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.coms.indianrailways.gov.in/criscm/home.seam"));

                        Intent chooser = Intent.createChooser(intent, "Select Browser");

                        // Try to invoke the intent.
                        startActivity(chooser);
                        if (web_view.canGoBack()) {
                            web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                            setContentView(web_view);


                        }
                    }

                    if (url.equals("https://www.vendor-portal.example/contacts.html")) {


                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.vendor-portal.example/contacts.html"));

                        Intent chooser = Intent.createChooser(intent, "Select Browser");

                        // Try to invoke the intent.
                        startActivity(chooser);
                        if (web_view.canGoBack()) {
                            web_view.loadUrl("http://203.0.113.26/?pid=406&action=feedback");
                            setContentView(web_view);


                        }
                    }

                    // Queues the PDF immediately into public Downloads under the name download,
                    // with a completion notification, then moves to the external-links page if
                    // there is history to leave.
                    if (url.equals("http://203.0.113.26/images/rail/Final%20ATVM%20instructions%20for%20DISHA%20dtd%2019.03.2018.pdf")) {
                        view.stopLoading();

                        DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));

                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility
                                (DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir
                                (Environment.DIRECTORY_DOWNLOADS, "download");
                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        dm.enqueue(request);

                        if (web_view.canGoBack()) {
                            web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                            setContentView(web_view);


                        }

                    }

                    if (url.equals("http://203.0.113.26/images/rail/Steps%20to%20use%20UTS%20mobile%20App.pdf")) {
                        view.stopLoading();


                        DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));

                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility
                                (DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir
                                (Environment.DIRECTORY_DOWNLOADS, "download");
                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        dm.enqueue(request);

                        if (web_view.canGoBack()) {

                            web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                            setContentView(web_view);


                        }

                    }
                    // Consumes every navigation, and this method's own loadUrl call does the
                    // loading.
                    return true;
                }
            });



        }

    }

    /**
     * Download entry for the UTS steps PDF, called from the download listener on N and above. It
     * first writes this file's address into url, so if permission has to be requested,
     * onRequestPermissionsResult fetches this same file.
     */
    public  boolean isStoragePermissionGranted1() {
        url = "http://203.0.113.26/images/rail/Steps%20to%20use%20UTS%20mobile%20App.pdf";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Granted: the file is queued now and the method returns true. Not granted: permission
            // is requested under RequestPermissionCode and the method returns false, leaving the
            // download to onRequestPermissionsResult.
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.e("ContentValues","Permission is granted isStoragePermissionGranted");
                DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));

                request.allowScanningByMediaScanner();
                request.setNotificationVisibility
                        (DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir
                        (Environment.DIRECTORY_DOWNLOADS, "download");
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);

                if (web_view.canGoBack()) {
                    web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                    setContentView(web_view);
                }

                return true;
            } else {


                Log.v("ContentValues","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestPermissionCode);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation

            Log.v("ContentValues","Permission is granted");
            return true;
        }
    }

    /**
     * Same as isStoragePermissionGranted1 but for the ATVM instructions PDF. Storing its address
     * in url is what lets onRequestPermissionsResult tell the two files apart.
     */
    public  boolean isStoragePermissionGranted2() {
        url = "http://203.0.113.26/images/rail/Final%20ATVM%20instructions%20for%20DISHA%20dtd%2019.03.2018.pdf";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.e("ContentValues","Permission is granted isStoragePermissionGranted");
                DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));

                request.allowScanningByMediaScanner();
                request.setNotificationVisibility
                        (DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir
                        (Environment.DIRECTORY_DOWNLOADS, "download");
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);

                if (web_view.canGoBack()) {
                    web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                    setContentView(web_view);
                }

                return true;
            } else {


                Log.v("ContentValues","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestPermissionCode);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation

            Log.v("ContentValues","Permission is granted");
            return true;
        }
    }




    /**
     * Handles both permission request codes the same way. An empty result array, as when the
     * prompt is cancelled, or a denial leaves everything unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            Log.e("ContentValues", "Permission: "+permissions[0]+ "was "+grantResults[0]);
            //resume tasks needing this permission
            Log.e("onRequest=>","onRequestPermissionsResult");
            // Only the two PDF addresses are valid download targets, so anything other than the
            // ATVM file is coerced to the UTS file. If url holds the ATVM address, that file is
            // fetched. If it holds a page address or is empty, the UTS PDF is fetched instead.
            if (!url.equals("http://203.0.113.26/images/rail/Final%20ATVM%20instructions%20for%20DISHA%20dtd%2019.03.2018.pdf")) {
                url = "http://203.0.113.26/images/rail/Steps%20to%20use%20UTS%20mobile%20App.pdf";
            }
            // Queues the chosen file into public Downloads as download with a completion
            // notification, then leaves the current page for the external-links page when there is
            // back history.
            DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));

            request.allowScanningByMediaScanner();
            request.setNotificationVisibility
                    (DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir
                    (Environment.DIRECTORY_DOWNLOADS, "download");
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            dm.enqueue(request);

            if (web_view.canGoBack()) {
                web_view.loadUrl("http://203.0.113.26/?pid=402&action=external_links");
                setContentView(web_view);
            }
        }
    }


    /**
     * Drops the current WebView reference and builds a new WebView with JavaScript on. Its client
     * shows the load error description in a short toast. The caller must load a page and call
     * setContentView for the new view to appear.
     */
    private void WebViewURl() {



        web_view = null;

        // basic webview
        web_view = new WebView(this);

        WebSettings webSettings = web_view.getSettings();

        webSettings.setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(MainActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });

    }

    // for device back pressed button
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getAction();
        // count is local and starts at zero on every call, so on a key-down event it is 1 when the
        // Back branch tests it.
        int count = 0;

        if (action == KeyEvent.ACTION_DOWN) {
            count++;
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // With history, the WebView is rebuilt on the home page and a new MainActivity
                    // is started. count then goes 1 to 3, so this instance finishes itself. Back
                    // with history therefore never walks the WebView history; it restarts on the
                    // home page.
                    if (web_view.canGoBack()) {
                        Log.e("Count==>", count + " ");
                        Log.e("back press ==>", "1");
                        WebViewURl();
                        web_view.loadUrl("http://203.0.113.26");
                        setContentView(web_view);
                        if (count == 1) {
                            Intent in = new Intent(this, MainActivity.class);
                            startActivity(in);
                            count = count + 2;

                        }

                        Log.e("Count==>", count + " ");
                        if (count == 3) {
                            finish();
                        }
                    } else {
                        // Without history, the home page is simply reloaded in the current view.
                        Log.e("back press ==>", "2");
                        web_view.loadUrl("http://203.0.113.26");
                        setContentView(web_view);
                    }


                    // Reached after the reloads above. If Back was already pressed within the last
                    // 2000 ms, the default back handling runs and the event is consumed.
                    if (doubleBackToExitPressedOnce) {
                        super.onBackPressed();
                        Log.e("back press ==>", "3");
                        return true;
                    }

                    Log.e("back press ==>", "4");
                    // The comparison uses the home address with a trailing slash, so it only
                    // matches when the N-and-above client last recorded exactly that form.
                    if (url.equals("http://203.0.113.26/")){
                        Log.e("back press ==>", "6");
                        finish();
                    }

                    doubleBackToExitPressedOnce = true;

                    // The Handler is created on the thread handling key events, so the runnable
                    // clears the flag on that same thread two seconds later. Each Back press posts
                    // its own runnable.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("back press ==>", "5");
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);

                    // Returning true consumes the Back key. Other keys and key-up events fall
                    // through to the default handling below.
                    return true;
            }
        }


        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView's back/forward history into the bundle. Its presence on recreation is
        // what makes onCreate skip the fresh home-page load.
        web_view.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // On recreation web_view is still the inflated layout view, because onCreate skipped
        // WebViewURl, so the saved history is restored into that view.
        web_view.restoreState(savedInstanceState);
    }

}
