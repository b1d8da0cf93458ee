/*
 * Routes each WebView navigation for the app and keeps the action bar in step with the page
 * loaded. shouldOverrideUrlLoading sends mail, phone and map links to other apps, handles admin
 * site switching and logout, and wraps PDF and Office links in a viewer URL. It returns true when
 * it has handled or replaced the load itself and false to let the WebView load the URL as given.
 * onPageStarted decides showToolBar for the new page and shows the progress bar. onPageFinished
 * hides the progress bar and refreshes the title using that flag, so it depends on onPageStarted
 * having run first for the same page.
 */
package net.syratec;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

import static net.syratec.SocsActivity.*;

class SocsWebViewClient extends WebViewClient {
    private ActionBar toolBar = null;

    /**
     * Matched against the lower-cased extension, so a link ending in "Report.DOCX" matches "docx".
     */
    private String[] DocExtensions = {"doc","docx","ppt","pptx","xls","xlsx"};

    /**
     * Written by onPageStarted and read back by onPageFinished for the same page.
     */
    private boolean showToolBar;

    SocsWebViewClient(ActionBar bar) {
        toolBar = bar;

        if (socsappAdmin)
            toolBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#54274F")));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // These links open in an external app through ACTION_VIEW, and returning true stops the
        // WebView from loading them itself.
        if ( url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("https://www.google.com/maps") ) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            view.getContext().startActivity(intent);
            return true;
        }
        String host = uri.getHost();
        // URIs without a host, such as "javascript:" links, are left to the WebView.
        if (host == null)
            return false;
        String ext = getExt(uri).toLowerCase();
        String url_path = uri.getPath();
        if (socsappAdmin) {
            if (host.equals(adminHost)) {
                // The socsSite query value becomes the new home, and the page still loads through
                // the return false below.
                if (url_path.equals("/login/socsappAdminChangeSite.php"))
                    setHome(uri.getQueryParameter("socsSite"));
                else if (url_path.equals("/login/socsappAdminLogout.php")) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    JSONObject sites = null;
                    String cookieJSON = null;
                    try {
                        // If decoding fails, cookieJSON stays null and no site cookies are
                        // cleared, but the logout page still loads.
                        cookieJSON = URLDecoder.decode(getCookie(adminHost+"/login/", "socsSites"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    if ( cookieJSON != null ) {
                        try {
                            // Malformed JSON leaves sites null, with the same result as a failed
                            // decode.
                            sites = new JSONObject(cookieJSON);
                        } catch (Exception e) {
                        }
                    }
                    if ( sites != null ) {
                        Iterator<String> keys = sites.keys();
                        while( keys.hasNext() ) {
                            // Each JSON key is used as a host, and both session cookies for it are
                            // overwritten with empty values that carry an expiry.
                            String key = keys.next();
                            cookieManager.setCookie("https://" + key, "SOCSSESS=;expires=Sun, 1 Jan 2017 00:00:00 UTC");
                            cookieManager.setCookie("https://" + key, "StaySignedInToken=;expires=Sun, 1 Jan 2017 00:00:00 UTC");
                        }
                    }
                    view.loadUrl("https://" + adminHost + "/login/socsappAdmin.php?msg=Logged+out&type=success");
                    return true;
                }
                return false;
            } else {
                // Opening the admin site page on another host makes that host the new home.
                if (!host.equals(homeHost) && url_path.equals("/socsappAdminSite.php"))
                    setHome(host);
            }
        } else {
            if (host.equals(homeHost)) {
                // The site root is swapped for the app's own home page.
                if (url_path.equals("/")) {
                    view.loadUrl(getHomePage());
                    return true;
                } else if (url_path.equals("/vnews/display.v/APPSHARE")) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    share.putExtra(Intent.EXTRA_TEXT, uri.getQueryParameter("url"));
                    view.getContext().startActivity(Intent.createChooser(share, "Share link!"));
                    return true;
                }
            }
        }
        // Index 0 also means "no viewer". With pdfViewer -1 a PDF gets index 0 and loads directly,
        // while pdfViewer 2 loads viewerUrls[2] + url.
        int viewerIdx = -1;
        if (!host.endsWith("google.com") && !host.endsWith("live.com")) {
            // Links followed from a google.com page or a viewerUrls[3] page are not wrapped a
            // second time.
            if (!Uri.parse(view.getUrl()).getHost().endsWith("google.com") && !view.getUrl().startsWith(viewerUrls[3])) {
                if (ext.equals("pdf"))
                    viewerIdx = pdfViewer >= 0 ? pdfViewer : 0;
                else if (Arrays.asList(DocExtensions).contains(ext))
                    viewerIdx = docViewer >= 0 ? docViewer : 0;
            }
        }
        if (viewerIdx > 0) {
            view.loadUrl(viewerUrls[viewerIdx] + url);
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);
        Uri uri = Uri.parse(url);
        String ext = getExt(uri).toLowerCase();
        String host = uri.getHost();
        // The admin login page hides the bar, and every other admin host page shows it.
        if (adminHost.equals(host)) {
            showToolBar = !( url.startsWith("https://" + adminHost + "/login/socsappAdmin.php") );
        } else if (host == null || !host.equals(homeHost)) {
            showToolBar = true;
        } else if (socsappAdmin) {
            showToolBar = !(url.startsWith("https://" + homeHost + "/socsappAdminSite.php"));
        } else {
            // A non-admin home host page shows the bar only for txt files, the notification setup
            // page or viewerUrls[3] URLs.
            showToolBar = ext.equals("txt") || url.startsWith("https://" + homeHost + "/vnotifier/?page=setupnotifications") || url.startsWith(viewerUrls[3]);
        }
        if ( !showToolBar )
            toolBar.hide();
        else {
            // The title may still be the previous page's here, so onPageFinished sets it again.
            toolBar.setTitle(view.getTitle());
            toolBar.show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
        if (showToolBar) {
            toolBar.setTitle(view.getTitle());
            toolBar.show();
        }
    }

}
