/*
 * Robolectric tests that drive the settings flows through their screens and check the results in
 * the real "LauncherPrefs" file. They cover the lock on the home screen, the password screen, the
 * settings list, the password change screen and the language screen. Outcomes are read from
 * preferences, the queue of started activities and services, toasts, and TestApps.shownMessage.
 */
package com.beltelio.kidslauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AjustesTest {
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("LauncherPrefs", 0);
    }

    /**
     * Types the password, presses accept and returns whatever message TestApps.shownMessage
     * reports for that attempt.
     */
    String unlock(Activity lock, String password) {
        ((EditText) lock.findViewById(R.id.pass)).setText(password);
        lock.findViewById(R.id.aceptar).performClick();
        return TestApps.shownMessage();
    }

    @Test
    public void lockOpensSettingsWithTheRightPassword() {
        // With untouched preferences the lock icon opens a dialog first; tapping its language
        // image must lead to a dialog that holds the registration phone field.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.candado).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imagenidioma).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.telfregistro));

        // Clearing the first-run flag and the licence account makes the next tap on the lock go
        // straight to PasswordActivity.
        prefs.edit().putBoolean("primeravez", false).putString("accountlicencia", "").commit();
        main.findViewById(R.id.candado).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), open.getComponent().getClassName());
        PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class, open).setup().get();
        // A single space counts as no password, "0000" is wrong, and "1234" is accepted while no
        // other password has been stored; success also clears ajustesprimero.
        assertEquals(app.getString(R.string.nopass), unlock(lock, " "));
        assertEquals(app.getString(R.string.passincorrecto), unlock(lock, "0000"));
        assertEquals(app.getString(R.string.passcorrecta), unlock(lock, "1234"));
        assertFalse(prefs.getBoolean("ajustesprimero", true));
        // Settings are opened only after a delay, so the main looper is advanced two seconds
        // before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void settingsStoreInLauncherPrefsAndOpenEachScreen() {
        // The home-button checkbox must read its state from LauncherPrefs, which the next
        // assertion confirms by name.
        prefs.edit().putBoolean("serviciohomeboolean", true).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(((CheckBoxPreference) fragment.findPreference("botonhome")).isChecked());
        assertEquals("LauncherPrefs", fragment.getPreferenceManager().getSharedPreferencesName());

        Class<?>[] screens = {AjustesLlamadaActivity.class, AjustesAppLlamadaActivity.class, AjustesAppSMSActivity.class,
                AjustesAppMensajeriaActivity.class, AjustesJuegosActivity.class, AjustesContrasenhaActivity.class, IdiomasActivity.class};
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < screens.length; i++) {
            // List rows from position 2 onward open the seven screens in the order of the screens
            // array.
            list.performItemClick(null, i + 2, 0);
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }

        // With the flag on, row 1 clears it, stops ServicioStatusBar and starts a home-category
        // activity.
        list.performItemClick(null, 1, 0);
        assertFalse(prefs.getBoolean("serviciohomeboolean", true));
        assertEquals(ServicioStatusBar.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Fills the new and confirm fields, presses accept and returns the text of the latest toast.
     */
    String change(Activity screen, String first, String second) {
        ((EditText) screen.findViewById(R.id.nuevapass)).setText(first);
        ((EditText) screen.findViewById(R.id.confpass)).setText(second);
        screen.findViewById(R.id.aceptarboton).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordChangeChecksBothFieldsAndTheNewOneOpensTheLock() {
        // Unlocking with the default "1234" first shows that it works before it is changed.
        assertEquals(app.getString(R.string.passcorrecta), unlock(Robolectric.buildActivity(PasswordActivity.class).setup().get(), "1234"));
        AjustesContrasenhaActivity screen = Robolectric.buildActivity(AjustesContrasenhaActivity.class).setup().get();
        EditText confirm = screen.findViewById(R.id.confpass);
        // An empty confirmation is refused, and the confirm field's background is set from the
        // rojo color resource.
        assertEquals(app.getString(R.string.faltandatospass), change(screen, "abcd", ""));
        assertEquals(R.color.rojo, shadowOf(confirm.getBackground()).getCreatedFromResId());
        // Three characters are refused even when both fields match, so four is the minimum that
        // passes.
        assertEquals(app.getString(R.string.mincuatrocaracteres), change(screen, "abc", "abc"));
        assertEquals(app.getString(R.string.nocoincidenpass), change(screen, "abcd", "abce"));
        // The screen stays open after each refusal and finishes only after a successful change.
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.cambiopassconfirmado), change(screen, "abcd", "abcd"));
        assertTrue(screen.isFinishing());

        PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // A fresh lock screen rejects the old password and accepts "abcd", so the change is stored
        // beyond the screen that made it.
        assertEquals(app.getString(R.string.passincorrecto), unlock(lock, "1234"));
        assertEquals(app.getString(R.string.passcorrecta), unlock(lock, "abcd"));
    }

    @Test
    public void languageScreenSetsTheChosenLanguage() {
        // Spanish is set first so that row 1, which is "es" in LauncherUtils.LANGUAGES, starts
        // checked.
        LauncherUtils.setAppLocale("es", app);
        IdiomasActivity screen = Robolectric.buildActivity(IdiomasActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listaidiomas);
        assertEquals(7, list.getAdapter().getCount());
        assertTrue(((RadioButton) list.getAdapter().getView(1, null, list).findViewById(R.id.radiobtn)).isChecked());
        // Row 4 carries the German label, which matches "de" at index 4.
        assertEquals(app.getString(R.string.aleman), ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.textoapp)).getText().toString());

        list.getAdapter().getView(4, null, list).findViewById(R.id.radiobtn).performClick();
        screen.findViewById(R.id.aceptarboton).performClick();
        // Choosing row 4 and accepting switches the default locale, and app strings then resolve
        // in German, as the weekday string shows.
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("Montag", app.getString(R.string.lunes));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The restart uses exactly the flags that LauncherUtils.returnToMainActivity sets.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(screen.isFinishing());
        ArrayList<View> labels = new ArrayList<View>();
        // A MainActivity rebuilt from that intent must show exactly one view with the German call
        // label.
        Robolectric.buildActivity(MainActivity.class, home).setup().get().getWindow().getDecorView().findViewsWithText(labels, "Anrufen", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, labels.size());
    }
}
