/*
 * Hosts the main screen: a WebView with JavaScript on, an "Android" JavaScript bridge, a centred
 * spinner and a SocsWebViewClient, loaded with the home page. The admin flag, home host, viewer
 * URL prefixes, viewer choices, notification settings and spinner are static fields, so they can
 * be read without an instance. loadPrefs refreshes the settings from shared preferences on every
 * resume, and the host must be changed through setHome so that viewerUrls[3] follows it.
 */
package net.syratec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

// Shows the school's site in a WebView; holds the settings and hosts that SocsWebViewClient uses
public class SocsActivity extends Activity {
    static boolean socsappAdmin = BuildConfig.FLAVOR.equals("socsappadmin");
    static String adminHost = "admin.example.net";
    static String homeHost;
    // index = the stored viewer value; 0 lets the WebView load the file itself; setHome sets 3
    static String[] viewerUrls = {"", "https://docs.google.com/viewer?url=",
            "https://view.officeapps.live.com/op/view.aspx?src=", null};
    static {
        // Must come after viewerUrls, because static initialisers run in text order and setHome
        // writes into that array; flavor osbornwildcats gives homeHost osbornwildcats.example.org.
        setHome(BuildConfig.FLAVOR + ".example.org");
    }
    /**
     * Indexes into viewerUrls: pdfViewer for PDF links, docViewer for other documents such as
     * .docx, as the tests use them.
     */
    static int pdfViewer;
    static int docViewer;
    static ProgressBar progressBar;
    static boolean notifyToggle;
    static String notifySound;
    static boolean vibrateToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        WebView webView = findViewById(R.id.activity_my_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        progressBar = new ProgressBar(this);
        addContentView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        webView.setWebViewClient(new SocsWebViewClient(getActionBar()));
        // This loads before onResume calls loadPrefs, but links are routed only later, so clicks
        // already see the stored choices.
        webView.loadUrl(getHomePage());

        // opened from a notification: show its message
        if ("listmessage".equals(getIntent().getAction())) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(getIntent().getStringExtra("message"))
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume is what makes choices made in SettingsActivity apply on return.
        loadPrefs(this);
    }

    static void loadPrefs(Context context) {
        // With readAgain false the XML defaults are written only the first time, so later user
        // choices are kept; the getters' own defaults matter only for keys missing from
        // settings.xml.
        PreferenceManager.setDefaultValues(context, R.xml.settings, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        notifyToggle = prefs.getBoolean("notifyToggle", true);
        notifySound = prefs.getString("notifySound", "content://settings/system/notification_sound");
        vibrateToggle = prefs.getBoolean("vibrateToggle", true);
        // ListPreference stores strings, hence parseInt; a stored value that is not a number
        // throws NumberFormatException.
        pdfViewer = Integer.parseInt(prefs.getString("pdfViewer", "1"));
        docViewer = Integer.parseInt(prefs.getString("docViewer", "1"));
    }

    static void setHome(String host) {
        homeHost = host;
        viewerUrls[3] = "https://" + homeHost + "/pdfviewer/?file=";
    }

    static String getHomePage() {
        if (socsappAdmin)
            return "https://" + adminHost + "/login/socsappAdmin.php";
        return "https://" + homeHost + "/socsappSite.php";
    }

    // value of the named cookie for https://hostAndPath, "" when there is none
    static String getCookie(String hostAndPath, String name) {
        String cookies = CookieManager.getInstance().getCookie("https://" + hostAndPath);
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                // Limit 2 keeps any '=' inside the value, so "t=a=b" gives "a=b"; an entry with no
                // '=' has length 1 and is skipped, and "name=" gives "" just like a missing
                // cookie.
                String[] pair = cookie.trim().split("=", 2);
                if (pair[0].equals(name) && pair.length == 2)
                    return pair[1];
            }
        }
        return "";
    }

    // text after the last dot of the path's last segment, "" when none
    static String getExt(Uri uri) {
        String segment = uri.getLastPathSegment();
        if (segment == null || segment.lastIndexOf('.') < 0)
            return "";
        // Case is kept and only the last dot counts: "menu.PDF" gives "PDF", "a.tar.gz" gives
        // "gz".
        return segment.substring(segment.lastIndexOf('.') + 1);
    }
}
