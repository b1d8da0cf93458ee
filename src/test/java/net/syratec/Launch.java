package net.syratec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app under Robolectric as the launcher would, and prints what it shows:
// mvn -q test -Dtest=Launch
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the manifest's launcher activity for this package, the way a home screen would.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start and resume, so loadPrefs has run.
        Activity activity = Robolectric.buildActivity(SocsActivity.class, launcher).setup().get();
        WebView webView = activity.findViewById(R.id.activity_my_webview);
        String url = webView.getUrl();
        // the page load callbacks that a device's WebView makes
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        // Printed, not asserted: this output is for a person to read.
        System.out.println(activity.getTitle() + " shows " + url);
        System.out.println("action bar shown: " + activity.getActionBar().isShowing());
    }
}
