/*
 * Tests the settings screen under Robolectric. The page's JavaScript bridge must open
 * SettingsActivity, whose fragment shows a Notifications group of three preferences and a Viewers
 * group of two, with summaries that follow stored values. Values stored while SocsActivity runs
 * must apply when it resumes. openSettings returns the screen's first two entries as groups, in
 * screen order.
 */
package net.syratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    PreferenceGroup[] openSettings() {
        // setup runs the lifecycle through resume and lets Robolectric run pending main-thread
        // work, so the committed fragment is in place for findFragmentById.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        return new PreferenceGroup[] {
                (PreferenceGroup) fragment.getPreferenceScreen().getPreference(0),
                (PreferenceGroup) fragment.getPreferenceScreen().getPreference(1)};
    }

    @Test
    public void pageOpensSettings() {
        SocsActivity activity = Robolectric.buildActivity(SocsActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.activity_my_webview);
        ((WebAppInterface) shadowOf(webView).getJavascriptInterface("Android")).showSettings();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void freshInstallShowsFivePreferencesWithSummaries() {
        // the device's media: the default notification sound and one chime
        String chime = "content://media/internal/audio/media/12";
        // Only sources registered here count as present on the device; the /99 URI used later is
        // left out so that its sound is unknown.
        for (String sound : new String[] {"content://settings/system/notification_sound", chime})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.parse(sound)), new ShadowMediaPlayer.MediaInfo());
        PreferenceGroup[] groups = openSettings();
        assertEquals("Notifications", groups[0].getTitle());
        assertEquals(3, groups[0].getPreferenceCount());
        assertEquals("Viewers", groups[1].getTitle());
        assertEquals(2, groups[1].getPreferenceCount());
        // The test has stored no pdfViewer value yet, so this label comes from the default in
        // settings.xml.
        assertEquals("Google Docs viewer", groups[1].getPreference(0).getSummary());

        // as the list's dialog and the ringtone picker store a choice
        ((ListPreference) groups[1].getPreference(1)).setValue("2");
        prefs().edit().putString("notifySound", chime).commit();
        assertEquals("12", groups[0].getPreference(1).getSummary());
        prefs().edit().putString("notifySound", "").commit();
        assertEquals("Microsoft Office viewer", groups[1].getPreference(1).getSummary());
        // An empty stored sound means silent.
        assertEquals("None", groups[0].getPreference(1).getSummary());
        // a stored sound that the device no longer has
        prefs().edit().putString("notifySound", "content://media/internal/audio/media/99").commit();
        // A sound the device lacks gives no summary at all, not "None".
        assertNull(groups[0].getPreference(1).getSummary());
    }

    @Test
    public void choicesApplyOnReturn() {
        ActivityController<SocsActivity> controller = Robolectric.buildActivity(SocsActivity.class).setup();
        WebView webView = controller.get().findViewById(R.id.activity_my_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        prefs().edit().putString("pdfViewer", "2").putBoolean("notifyToggle", false).commit();
        // The resume runs loadPrefs, which picks up both values written while the activity was
        // running.
        controller.pause().resume();
        String pdf = "https://osbornwildcats.example.org/menu.pdf";
        // Viewer 2 now prefixes the PDF link, and the notification switch reads false.
        client.shouldOverrideUrlLoading(webView, pdf);
        assertEquals(SocsActivity.viewerUrls[2] + pdf, shadowOf(webView).getLastLoadedUrl());
        assertFalse(SocsActivity.notifyToggle);
    }
}
