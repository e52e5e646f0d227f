/*
 * Robolectric tests for the launcher's calling features: the favourites editor, the choice of call
 * app, the call screen opened from the home balloon, the checks made before dialing, the lite call
 * screen and the incoming-call receiver. Each test seeds the "LauncherPrefs" preferences that the
 * activities read, builds an activity, drives clicks, and then checks saved preferences, toasts,
 * dialogs or the next started intent. setUp installs one fake app that answers ACTION_CALL on
 * tel:, so the app list and the dial path always have a target; tests that need a second app
 * install it themselves.
 */
package com.beltelio.kidslauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LlamadasTest {
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE; seeding works only because the activities read this same
        // preferences file.
        prefs = app.getSharedPreferences("LauncherPrefs", 0);
        TestApps.install("com.example.dialer", "Dialer", TestApps.filter(Intent.ACTION_CALL, null, "tel"));
    }

    /**
     * Asks the adapter for a new row view at the position, so the text reflects the adapter's
     * current data even if the ListView has not laid out its children.
     */
    static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtfavorito)).getText().toString();
    }

    @Test
    public void favouritesEditorSavesAndDeletesASlot() {
        // Slot 2 gets a name but no number, and the list shows the default settfav2 label for it,
        // so a slot without a number counts as empty.
        prefs.edit().putString("fav1txt", "Mamá").putString("fav1tlf", "600111222").putString("fav2txt", "Papá").commit();
        AjustesLlamadaActivity activity = Robolectric.buildActivity(AjustesLlamadaActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listviewfavoritos);
        // The list has four rows even though only two slots were seeded.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Mamá", rowText(list, 0));
        assertEquals(app.getString(R.string.settfav2), rowText(list, 1));

        // Opens the edit dialog for slot 2; its empty name field shows that the stored name is not
        // loaded when the slot has no number.
        shadowOf(list).performItemClick(1);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText nombre = d.findViewById(R.id.nombre);
        EditText numero = d.findViewById(R.id.numero);
        assertEquals("", nombre.getText().toString());
        nombre.setText("Abuela");
        // Accepting with a name but no number shows the faltandatospass toast, paints the number
        // field with the rojo colour and leaves the dialog open.
        d.findViewById(R.id.aceptarboton).performClick();
        assertEquals(app.getString(R.string.faltandatospass), ShadowToast.getTextOfLatestToast());
        assertEquals(R.color.rojo, shadowOf(numero.getBackground()).getCreatedFromResId());
        assertTrue(d.isShowing());
        numero.setText("600333444");
        // With both fields filled, the dialog closes, fav2tlf is saved and row 1 updates without
        // rebuilding the activity.
        d.findViewById(R.id.aceptarboton).performClick();
        assertFalse(d.isShowing());
        assertEquals("600333444", prefs.getString("fav2tlf", ""));
        assertEquals("Abuela", rowText(list, 1));

        shadowOf(list).performItemClick(0);
        d = ShadowDialog.getLatestDialog();
        assertEquals("600111222", ((EditText) d.findViewById(R.id.numero)).getText().toString());
        // Delete stores an empty string rather than removing the key, which is why the "x" default
        // is not returned; the row then falls back to settfav1.
        d.findViewById(R.id.borrarboton).performClick();
        assertEquals("", prefs.getString("fav1tlf", "x"));
        assertEquals(app.getString(R.string.settfav1), rowText(list, 0));
    }

    @Test
    public void callAppChoiceListsCallAppsAndSavesTheChosenOne() {
        TestApps.install("com.example.other", "Other", TestApps.filter(Intent.ACTION_CALL, null, "tel"));
        // Saving the second app as the current choice makes the radio list start on it.
        prefs.edit().putString("appcall", "com.example.other").commit();
        AjustesAppLlamadaActivity activity = Robolectric.buildActivity(AjustesAppLlamadaActivity.class).setup().get();
        assertEquals(2, activity.adapter.getCount());
        // The adapter's order is not fixed by the test, so the saved app's position is looked up;
        // with two entries, 1 - other is the dialer's index (0 or 1).
        int other = LauncherUtils.indexOfApp("com.example.other", activity.adapter.apps);
        assertEquals(other, activity.adapter.selectedPosition);
        // Tapping the row's radio button moves the selection, and Accept then saves it and
        // finishes the activity.
        activity.adapter.getView(1 - other, null, null).findViewById(R.id.radiobtn).performClick();
        activity.findViewById(R.id.aceptarboton).performClick();
        assertEquals("com.example.dialer", prefs.getString("appcall", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callBalloonDialsTheFavouriteThroughTheChosenApp() {
        prefs.edit().putString("fav1txt", "Mamá").putString("fav1tlf", "600111222").putString("appcall", "com.example.dialer").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.globollamar).performClick();
        // The balloon starts LlamarActivity through an explicit component.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LlamarActivity.class.getName(), open.getComponent().getClassName());

        // Building from the captured intent gives the activity the same extras the balloon sent.
        LlamarActivity activity = Robolectric.buildActivity(LlamarActivity.class, open).setup().get();
        Button fav1 = activity.findViewById(R.id.fav1);
        assertEquals("Mamá", fav1.getText().toString());
        // fav2 has no number, so its button is disabled, while fav1 is labelled with the stored
        // name.
        assertFalse(activity.findViewById(R.id.fav2).isEnabled());

        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        // Drops any intent queued while the activities were built, so the next one read is the one
        // the tap starts.
        shadowOf(app).clearNextStartedActivities();
        fav1.performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:600111222", call.getDataString());
        // The call goes out as ACTION_CALL on the tel: number and is pinned to the package saved
        // in appcall.
        assertEquals("com.example.dialer", call.getPackage());
    }

    static String messageAfterTap(Button button) {
        button.performClick();
        // Reads the mensaje text of the latest dialog, so the tap is expected to show a message
        // dialog.
        return TestApps.shownMessage();
    }

    @Test
    public void callTapChecksSimAndCallApp() {
        prefs.edit().putString("fav1tlf", "600111222").commit();
        LlamarActivity activity = Robolectric.buildActivity(LlamarActivity.class).setup().get();
        Button fav1 = activity.findViewById(R.id.fav1);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);

        // With no SIM the tap reports noredmovil before any call app is looked at.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(app.getString(R.string.noredmovil), messageAfterTap(fav1));

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // With the SIM ready, an unset appcall and one naming a package that is not installed both
        // give noappindicadasettings.
        assertEquals(app.getString(R.string.noappindicadasettings), messageAfterTap(fav1));
        prefs.edit().putString("appcall", "com.example.gone").commit();
        assertEquals(app.getString(R.string.noappindicadasettings), messageAfterTap(fav1));
        // None of the three taps started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void liteCallScreenSendsTheOtherButtonsToTheShop() {
        prefs.edit().putString("fav1tlf", "600111222").putString("fav3tlf", "600333444").commit();
        Llamar2Activity activity = Robolectric.buildActivity(Llamar2Activity.class).setup().get();
        // fav3 has a number, yet on the lite screen tapping it leads to PasswordtoBuyActivity
        // instead of dialing.
        activity.findViewById(R.id.fav3).performClick();
        assertEquals(PasswordtoBuyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void incomingCallReceiverLogsTheCallState() {
        Intent phoneState = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The manifest must register exactly one receiver for PHONE_STATE_CHANGED.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(phoneState, 0).size());
        new LlamadaEntrante().onReceive(app, phoneState);
        // The state changes after onReceive has returned, so the last DEBUG entry has to come from
        // whatever onReceive left listening on the telephony service.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "600111222");
        assertEquals("RINGING", ShadowLog.getLogsForTag("DEBUG").get(ShadowLog.getLogsForTag("DEBUG").size() - 1).msg);
    }
}
