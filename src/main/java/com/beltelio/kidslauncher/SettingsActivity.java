/*
 * Shows the launcher's settings screen and keeps the status-bar service in step with the
 * "serviciohomeboolean" flag in the LauncherPrefs preferences. Opening the screen stops the
 * service. The "botonhome" check box writes the flag, and the "salida" entry clears it, stops the
 * service and sends the user to the home screen. When the activity is destroyed, it starts the
 * service if the flag is on and stops it otherwise.
 */
package com.beltelio.kidslauncher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.Window;

public class SettingsActivity extends PreferenceActivity {
    /**
     * Starts whichever activity handles the home intent; NEW_TASK is added because the context
     * passed in may not be an activity, as with the base context the fragment uses.
     */
    public static void returnToHome(Context context) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

	public static class SettingsFragment extends PreferenceFragment {
        Context appContext;
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		// Points the fragment's preferences at the same LauncherPrefs file the activity reads,
    		// so the check box's own stored value goes there too.
    		getPreferenceManager().setSharedPreferencesName("LauncherPrefs");
    		addPreferencesFromResource(R.xml.preferences);
            appContext = this.getActivity().getBaseContext();

            CheckBoxPreference botonHomePref = (CheckBoxPreference) findPreference("botonhome");
            SharedPreferences sharednuevo1 = appContext.getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
            // Sets the box from the service flag rather than from its own key, and shows it off
            // when the flag has never been written.
            botonHomePref.setChecked(sharednuevo1.getBoolean("serviciohomeboolean", false));
            botonHomePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean boolValue = Boolean.valueOf(newValue.toString());
                    // Mirrors the new check box value into the flag; commit writes synchronously,
                    // so onResume and onDestroy read the new value.
                    SharedPreferences.Editor editor = boolValue ? appContext.getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit().putBoolean("serviciohomeboolean", true)
                        : appContext.getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit().putBoolean("serviciohomeboolean", false);
                    editor.commit();
                    // Returning true lets the check box keep its new state.
                    return true;
                }
            });

            Preference botonsalidahome = findPreference("salida");
            botonsalidahome.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Clears the flag before stopping the service, so onDestroy will not start it
                    // again.
                    SharedPreferences.Editor editor = appContext.getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit().putBoolean("serviciohomeboolean", false);
                    editor.commit();
                    SettingsFragment.this.getActivity().stopService(new Intent(SettingsFragment.this.getActivity(), ServicioStatusBar.class));
                    returnToHome(appContext);
                    return false;
                }
            });
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Called before super.onCreate and before any content is set, since window features must
    	// be requested before the window's content exists.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
        // Stopping the service here keeps it off while the settings screen is open.
        stopService(new Intent(SettingsActivity.this, ServicioStatusBar.class));

    	getFragmentManager().beginTransaction()
        	.replace(android.R.id.content, new SettingsFragment())
        	.commit();

    }

    @Override
    protected void onDestroy() {
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
        // The saved flag decides whether the service should run once the user leaves settings.
        if (!sharedpreferences.getBoolean("serviciohomeboolean", false)) {
            stopService(new Intent(SettingsActivity.this, ServicioStatusBar.class));
        } else {
            startService(new Intent(SettingsActivity.this, ServicioStatusBar.class));
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
        // When the user comes back with the flag on, this stops any service started since the
        // screen was last shown.
        if (sharedpreferences.getBoolean("serviciohomeboolean", false)) {
            stopService(new Intent(SettingsActivity.this, ServicioStatusBar.class));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
