package com.jalsania.nutritionalvalues.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.jalsania.nutritionalvalues.R;

/**
 * The switches that the other screens read from the default shared preferences: sound and
 * vibration (ItemList) and DRI (DatosItem), and the server's address.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys in this file must match the ones other screens read: "sound", "vibration",
        // "DRI" and "server".
        addPreferencesFromResource(R.xml.settings);
    }
}
