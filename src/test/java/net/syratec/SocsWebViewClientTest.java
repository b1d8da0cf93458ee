/*
 * Tests SocsWebViewClient's link routing and page-state handling by calling
 * shouldOverrideUrlLoading and the page callbacks directly, then checking the last loaded URL, the
 * started activities, the spinner and the action bar. A return of true means the client handled
 * the link; false leaves it to the WebView. Each test calls launch first. SocsActivity's admin
 * flag and host are static, so restore resets them after every test.
 */
package net.syratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocsWebViewClientTest {
    /**
     * Matches getHomePage only for the osbornwildcats flavor, since the host is the flavor plus
     * .example.org.
     */
    static final String HOME = "https://osbornwildcats.example.org/socsappSite.php";
    SocsActivity activity;
    WebView webView;
    WebViewClient client;

    void launch() {
        activity = Robolectric.buildActivity(SocsActivity.class).setup().get();
        webView = activity.findViewById(R.id.activity_my_webview);
        client = shadowOf(webView).getWebViewClient();
    }

    @After
    public void restore() {
        SocsActivity.socsappAdmin = false;
        // setHome also rewrites viewerUrls[3]; pdfViewer and docViewer need no reset, because the
        // next launch's onResume reloads them from preferences.
        SocsActivity.setHome(BuildConfig.FLAVOR + ".example.org");
    }

    @Test
    public void startShowsHomePage() {
        launch();
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksOutsideTheSiteOpenElsewhere() {
        launch();
        // A mailto link leaves the app as an ACTION_VIEW intent carrying the same data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:office@example.org"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("mailto:office@example.org", view.getDataString());

        // The APPSHARE link's url parameter is decoded (%3A%2F%2F becomes ://) and shared through
        // a chooser.
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "https://osbornwildcats.example.org/vnews/display.v/APPSHARE?url=https%3A%2F%2Fexample.org%2Fnews"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.org/news", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linkWithoutHostIsLeftToTheWebView() {
        launch();
        // false, together with a still-shown action bar, means the sms link is left untouched to
        // the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, "sms:5551234"));
        client.onPageStarted(webView, "sms:5551234", null);
        assertTrue(activity.getActionBar().isShowing());
    }

    @Test
    public void rootOfHomeHostLoadsHomePage() {
        launch();
        webView.loadUrl("https://osbornwildcats.example.org/calendar");
        // The bare root of the home host is replaced by the home page, while a normal page on that
        // host is not rerouted.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://osbornwildcats.example.org/"));
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://osbornwildcats.example.org/calendar"));
    }

    @Test
    public void documentsOpenInChosenViewer() {
        launch();
        // The upper-case extension still counts as PDF, so the prefix of the default viewer 1 is
        // loaded.
        String pdf = "https://osbornwildcats.example.org/files/menu.PDF";
        assertTrue(client.shouldOverrideUrlLoading(webView, pdf));
        assertEquals(SocsActivity.viewerUrls[1] + pdf, shadowOf(webView).getLastLoadedUrl());

        // from inside a viewer page, a document link is left to the viewer
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://osbornwildcats.example.org/files/b.xlsx"));

        webView.loadUrl(HOME);
        SocsActivity.pdfViewer = 0;
        // Viewer 0 is the empty prefix, so the PDF is left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, pdf));
        SocsActivity.docViewer = 2;
        String doc = "https://osbornwildcats.example.org/files/letter.docx";
        // docViewer covers .docx, and 2 selects the Microsoft Office viewer prefix.
        assertTrue(client.shouldOverrideUrlLoading(webView, doc));
        assertEquals(SocsActivity.viewerUrls[2] + doc, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void actionBarAndSpinnerFollowThePage() {
        launch();
        // On the home page the spinner shows while loading and hides when loading finishes, and
        // the action bar stays hidden throughout.
        client.onPageStarted(webView, HOME, null);
        assertEquals(View.VISIBLE, SocsActivity.progressBar.getVisibility());
        assertFalse(activity.getActionBar().isShowing());
        client.onPageFinished(webView, HOME);
        assertEquals(View.GONE, SocsActivity.progressBar.getVisibility());
        assertFalse(activity.getActionBar().isShowing());

        // A page on another host shows the action bar, titled with the WebView's title once the
        // queued main-thread work has run.
        webView.loadUrl("https://www.example.com/page");
        client.onPageStarted(webView, "https://www.example.com/page", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(webView.getTitle(), activity.getActionBar().getTitle());

        client.onPageStarted(webView, "https://osbornwildcats.example.org/files/notes.txt", null);
        assertTrue(activity.getActionBar().isShowing());
    }

    @Test
    public void adminChangesSiteAndLogsOut() throws Exception {
        // Set before launch, so that onCreate loads the admin login page.
        SocsActivity.socsappAdmin = true;
        launch();
        assertEquals("https://admin.example.net/login/socsappAdmin.php", shadowOf(webView).getLastLoadedUrl());

        // The change-site page is left to the WebView, but its socsSite parameter becomes the home
        // host, and viewerUrls[3] follows.
        assertFalse(client.shouldOverrideUrlLoading(webView,
                "https://admin.example.net/login/socsappAdminChangeSite.php?socsSite=north.example.org"));
        assertEquals("north.example.org", SocsActivity.homeHost);
        assertEquals("https://north.example.org/pdfviewer/?file=", SocsActivity.viewerUrls[3]);
        client.shouldOverrideUrlLoading(webView, "https://south.example.org/socsappAdminSite.php");
        assertEquals("south.example.org", SocsActivity.homeHost);

        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("https://north.example.org", "SOCSSESS=abc");
        cookies.setCookie("https://north.example.org", "StaySignedInToken=def");
        // A socsSites cookie on the admin login path names north.example.org, the site whose
        // session cookies the logout must clear.
        cookies.setCookie("https://admin.example.net/login/",
                "socsSites=%7B%22north.example.org%22%3A%22North%22%7D");
        String logout = "https://admin.example.net/login/socsappAdminLogout.php";
        assertTrue(client.shouldOverrideUrlLoading(webView, logout));
        // Logout is rerouted to the admin page with a success message, and the listed site's
        // session and sign-in cookies come back empty.
        assertEquals("https://admin.example.net/login/socsappAdmin.php?msg=Logged+out&type=success",
                shadowOf(webView).getLastLoadedUrl());
        assertEquals("", SocsActivity.getCookie("north.example.org", "SOCSSESS"));
        assertEquals("", SocsActivity.getCookie("north.example.org", "StaySignedInToken"));

        // With no cookies at all and another admin page showing, logout still redirects the same
        // way.
        cookies.removeAllCookies(null);
        webView.loadUrl("https://admin.example.net/login/other.php");
        assertTrue(client.shouldOverrideUrlLoading(webView, logout));
        assertEquals("https://admin.example.net/login/socsappAdmin.php?msg=Logged+out&type=success",
                shadowOf(webView).getLastLoadedUrl());
    }
}
