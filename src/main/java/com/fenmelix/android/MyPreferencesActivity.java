/*
 * Builds the settings screen in code: one category holding a language choice list, placed on a
 * screen made by the preference manager.
 */
package com.fenmelix.android;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.fenmelix.android.strings.AllStrings;

/**
 * Settings screen. It edits the default SharedPreferences key "language" ("1" Srpski, "2"
 * English), which FenmeLixConfig and BaseActivity read.
 */
public class MyPreferencesActivity extends PreferenceActivity {

	/**
	 * The PreferenceActivity screen methods used here are deprecated, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);

		// The category must be on the screen before preferences are added to it.
		PreferenceCategory general = new PreferenceCategory(this);
		general.setTitle(AllStrings.getString("general_settings"));
		screen.addPreference(general);

		ListPreference language = new ListPreference(this);
		language.setKey("language");
		language.setTitle(AllStrings.getString("language"));
		language.setDialogTitle(AllStrings.getString("language"));
		// Labels come from AllStrings when the screen is created, so they change language only
		// when the activity is recreated.
		language.setEntries(new CharSequence[] { AllStrings.getString("srpski"), AllStrings.getString("english") });
		// Values pair with labels by index: the first label stores "1", the second "2".
		language.setEntryValues(new CharSequence[] { "1", "2" });
		language.setDefaultValue("1");
		general.addPreference(language);

		setPreferenceScreen(screen);
	}
}
