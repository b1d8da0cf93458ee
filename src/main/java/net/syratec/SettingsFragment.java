package net.syratec;

import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.RingtonePreference;

// This fragment is used as the content view for preference / settings activity
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onCreate(Bundle savedInstanceValues) {
        super.onCreate(savedInstanceValues);
        addPreferencesFromResource(R.xml.settings);
        // The fragment registers itself here, so summaries refresh whenever any stored preference
        // changes.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Summaries are rebuilt on every resume, so values changed elsewhere are shown. The walk
     * descends one level into groups only; deeper nesting is not visited.
     */
    @Override
    public void onResume(){
        super.onResume();
        // Runs during each loop iteration and sets the summary based on stored values.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
            Preference preference = getPreferenceScreen().getPreference(i);
            if (preference instanceof PreferenceGroup) {
                PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
                for (int j = 0; j < preferenceGroup.getPreferenceCount(); ++j) {
                    Preference singlePref = preferenceGroup.getPreference(j);
                    updatePreference(getPreferenceManager().getSharedPreferences(), singlePref);
                }
            }
            else {
                updatePreference(getPreferenceManager().getSharedPreferences(), preference);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for keys that are not on this screen. updatePreference then
        // matches neither branch and does nothing.
        Preference updatePref = findPreference(key);
        updatePreference(sharedPreferences, updatePref);
    }

    // This method is called upon resume (opening the activity) and when a change has been made
    // using the controls.
    private void updatePreference(SharedPreferences sp,Preference pref) {
        // A list preference shows its selected entry label, not its stored value.
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            pref.setSummary(listPref.getEntry());
        }
        else if (pref instanceof RingtonePreference){
            // An empty stored string means the user chose no sound, and the summary then reads
            // "None". Any other value is parsed as a ringtone URI and shown by its title, or by no
            // summary when the device no longer has that sound.
            String ringtoneUri = sp.getString(pref.getKey(), null);
            if (ringtoneUri.equals("")){
                pref.setSummary("None");
            }
            else {
                Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(ringtoneUri));
                pref.setSummary(ringtone != null ? ringtone.getTitle(getActivity()) : null);
            }
        }
    }



}
