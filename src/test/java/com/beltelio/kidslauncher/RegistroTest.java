/*
 * Robolectric tests for MainActivity's first run and its licence check: the language dialog, which
 * leads on to the registration dialog, the field checks with their toasts and red borders, the
 * terms link and Reject, the licence request with its two failure answers, and the account check
 * on later starts. setUp grants READ_PHONE_STATE, and accounts are added through the shadow
 * AccountManager. The helpers chain together: start builds MainActivity, openRegistration taps the
 * flag, accept fills the two fields and returns the latest toast, and registerAndWait polls for
 * the licence answer dialog, whose result arrives off the main thread.
 */
package com.beltelio.kidslauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.Locale;

import licenseservice.LicenseServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistroTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    void addGoogleAccount(String name) {
        // The account is of type "com.google"; with none present, registration reports nocorreo2.
        shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
    }

    MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // First run: the language dialog's flag leads on to the registration dialog.
    Dialog openRegistration() {
        start();
        ShadowDialog.getLatestDialog().findViewById(R.id.imagenidioma).performClick();
        Dialog registration = ShadowDialog.getLatestDialog();
        // The telfregistro field confirms that the dialog now showing is the registration one.
        assertNotNull(registration.findViewById(R.id.telfregistro));
        return registration;
    }

    String accept(Dialog d, String code, String phone) {
        ((EditText) d.findViewById(R.id.codtelfregistro)).setText(code);
        ((EditText) d.findViewById(R.id.telfregistro)).setText(phone);
        d.findViewById(R.id.aceptar).performClick();
        // Returns the latest toast text, whether this click showed it or an earlier step did.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void languageDialogSwitchesLanguageAndGoesOnToRegistration() {
        // Starting from English, Next goes to French and Back twice reaches Spanish, so the order
        // is Spanish, English, French.
        LauncherUtils.setAppLocale("en", app);
        start();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView title = d.findViewById(R.id.textoarriba);
        d.findViewById(R.id.siguiente).performClick();
        assertEquals("fr", Locale.getDefault().getLanguage());
        // The title text changes in place on the same dialog when the language changes.
        assertEquals("Choisis ta langue", title.getText().toString());
        d.findViewById(R.id.anterior).performClick();
        d.findViewById(R.id.anterior).performClick();
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("Elige tu idioma", title.getText().toString());

        d.findViewById(R.id.imagenidioma).performClick();
        // Tapping the flag stores the default unlock code under desbloqueo.
        assertEquals("1234", app.getSharedPreferences("LauncherPrefs", 0).getString("desbloqueo", ""));
        assertEquals(app.getString(R.string.texto_inicio), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt)).getText().toString());
    }

    @Test
    public void registrationChecksSayWhatIsWrong() {
        Dialog d = openRegistration();
        assertEquals(app.getString(R.string.nocorreo2), ShadowToast.getTextOfLatestToast());
        // Without a Google account, the nocorreo2 toast appears both when the dialog opens and
        // again on Accept.
        assertEquals(app.getString(R.string.nocorreo2), accept(d, "+34", "600123123"));

        addGoogleAccount("ana@example.com");
        d = openRegistration();
        EditText phone = d.findViewById(R.id.telfregistro);
        EditText code = d.findViewById(R.id.codtelfregistro);
        // The country code field starts as "+".
        assertEquals("+", code.getText().toString());
        assertEquals(app.getString(R.string.faltandatos), accept(d, "+34", ""));
        // An empty phone number gives faltandatos and paints the phone field with borderojo.
        assertEquals(R.drawable.borderojo, shadowOf(phone.getBackground()).getCreatedFromResId());
        // "+3" also counts as missing data, and this time the code field is the one painted red.
        assertEquals(app.getString(R.string.faltandatos), accept(d, "+3", "600123123"));
        assertEquals(R.drawable.borderojo, shadowOf(code.getBackground()).getCreatedFromResId());
        // Clearing the background ensures that the next red border comes from the next check.
        phone.setBackground(null);
        // A letter inside the number gives telefononovalido; spaces alone are accepted, as "600
        // 123 123" passes in registerAndWait.
        assertEquals(app.getString(R.string.telefononovalido), accept(d, "+34", "6l2 345 678"));
        assertEquals(R.drawable.borderojo, shadowOf(phone.getBackground()).getCreatedFromResId());
        assertTrue(d.isShowing());
        // A code without the leading "+" gives codpaisnovalido.
        assertEquals(app.getString(R.string.codpaisnovalido), accept(d, "034", "600123123"));

        // The terms box starts ticked, so this click unticks it and Accept then refuses with
        // nocondicionesuso.
        d.findViewById(R.id.checkrecord).performClick();
        assertEquals(app.getString(R.string.nocondicionesuso), accept(d, "+34", "600123123"));
        assertTrue(d.isShowing());
    }

    @Test
    public void termsLinkOpensTermsAndRejectGoesHome() {
        Dialog d = openRegistration();
        d.findViewById(R.id.txtcheck).performClick();
        Intent terms = shadowOf(app).getNextStartedActivity();
        assertEquals(TerminosCondicionesActivity.class.getName(), terms.getComponent().getClassName());
        TerminosCondicionesActivity termsActivity = Robolectric.buildActivity(TerminosCondicionesActivity.class, terms).setup().get();
        assertEquals(app.getString(R.string.terminos), ((TextView) termsActivity.findViewById(R.id.txtCondiciones)).getText().toString());
        // Volver finishes the terms activity, returning to the registration dialog.
        termsActivity.findViewById(R.id.volver).performClick();
        assertTrue(termsActivity.isFinishing());

        d.findViewById(R.id.rechazar).performClick();
        // The dismissal happens only once the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    // Accepts valid data and waits for the licence task's answer dialog.
    TextView registerAndWait() throws InterruptedException {
        addGoogleAccount("ana@example.com");
        Dialog d = openRegistration();
        // A valid Accept restarts MainActivity, and the licence answer comes later.
        accept(d, "+34", "600 123 123");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Polls up to 300 times at 100 ms intervals, about 30 seconds in all, idling the main
        // looper each time so posted results can run; the answer dialog is recognised by its
        // detalle view.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog answer = ShadowDialog.getLatestDialog();
            if (answer.findViewById(R.id.detalle) != null) {
                assertEquals(app.getString(R.string.registroNO), ((TextView) answer.findViewById(R.id.mensaje)).getText().toString());
                // Six seconds after the answer, the launcher sends the home intent.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
                assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
                return answer.findViewById(R.id.detalle);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no answer from the licence task");
    }

    @Test
    public void licenceServerRefusesRegistration() throws Exception {
        HttpServer server = LicenseServer.start(80);
        try {
            assertEquals(app.getString(R.string.ERRx01), registerAndWait().getText().toString());
        } finally {
            // Stopping in finally frees the server even when the assertion fails.
            server.stop(0);
        }
        // After a refusal, no licence account is stored.
        assertEquals("", app.getSharedPreferences("LauncherPrefs", 0).getString("accountlicencia", ""));
    }

    @Test
    public void unreachableServerKeepsFirstRun() throws Exception {
        // With no server running, the detail reads fallocomunicacion and primeravez stays true.
        assertEquals(app.getString(R.string.fallocomunicacion), registerAndWait().getText().toString());
        assertTrue(app.getSharedPreferences("LauncherPrefs", 0).getBoolean("primeravez", false));
    }

    @Test
    public void startChecksTheLicenceAccount() {
        addGoogleAccount("ana@example.com");
        SharedPreferences prefs = app.getSharedPreferences("LauncherPrefs", 0);
        prefs.edit().putBoolean("primeravez", false).putString("accountlicencia", "ana@example.com").commit();
        start();
        // When not on first run and the licence account is on the device, no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());

        prefs.edit().putString("accountlicencia", "otro@example.com").commit();
        start();
        // A licence bound to an account that is not on the device brings the registration dialog
        // back.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.telfregistro));
    }
}
