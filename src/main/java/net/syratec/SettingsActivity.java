package net.syratec;

import android.app.Activity;
import android.os.Bundle;

// Shows the settings screen (SettingsFragment); changes apply when SocsActivity resumes
public class SettingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace, not add: after recreation the content view still holds one SettingsFragment.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }
}
