/*
 * Robolectric tests for the messages features: the inbox screen, the bubble section driven by
 * settings and by the launcher version, the SMS and messaging app choices, and the blinking home
 * balloon. SmsInbox is a fake content provider registered under the "sms" authority; setUp empties
 * its static rows first, so each test starts with an empty inbox and adds the messages it needs
 * before building activities that query it. Tests seed and read the "LauncherPrefs" preferences
 * that the activities share, and they check list rows, visibility, saved choices and started
 * intents.
 */
package com.beltelio.kidslauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MensajesTest {

    /** The phone's SMS inbox, as content://sms/inbox answers it, newest first. */
    public static class SmsInbox extends ContentProvider {
        /**
         * Static, so rows added by a test are seen by the provider instance that Robolectric
         * creates; setUp clears them before each test.
         */
        static final List<Object[]> rows = new ArrayList<Object[]>();

        static void add(String id, String address, String body, long date) {
            // Each new row goes to the front, so with rising dates the newest comes first; the
            // column order is _id, address (also used as person), body, read, date as a string,
            // type.
            rows.add(0, new Object[]{id, address, address, body, "0", String.valueOf(date), "1"});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The query ignores the URI, projection, selection and sort order, and it always
            // returns all seven columns and every row.
            String[] all = {"_id", "address", "person", "body", "read", "date", "type"};
            MatrixCursor cursor = new MatrixCursor(all);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        /**
         * onCreate returns true so the provider can be used; the write methods change nothing, so
         * the rows stay exactly as the test set them.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("LauncherPrefs", 0);
        SmsInbox.rows.clear();
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
    }

    @Test
    public void messagesBalloonOpensTheInboxLessDeletedMessages() throws Exception {
        // Three messages are added one minute (60000 ms) apart; id 3 is the newest, so it comes
        // first.
        SmsInbox.add("1", "Mamá", "Hola", 1000000000000L);
        SmsInbox.add("2", "Papá", "Borrado", 1000000060000L);
        SmsInbox.add("3", "Abuela", "Adiós", 1000000120000L);
        // The file lists hidden message ids, one per line; hiding "2" drops Papá's message and
        // leaves two rows.
        try (FileOutputStream out = app.openFileOutput("deletedSMSlauncher.txt", 0)) {
            out.write("2\n".getBytes());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.globomensajes).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The intent is resolved through the package manager, so the balloon may send either an
        // implicit or an explicit intent, as long as it lands on MensajesActivity.
        assertEquals(MensajesActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        MensajesActivity activity = Robolectric.buildActivity(MensajesActivity.class, open).setup().get();
        ListView list = activity.findViewById(R.id.listamensajes);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Abuela", ((TextView) first.findViewById(R.id.nombre)).getText().toString());
        assertEquals("Adiós", ((TextView) first.findViewById(R.id.mensaje)).getText().toString());
        // The date column uses dd/MM/yyyy HH:mm in the default time zone; the expected text is
        // built the same way.
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date(1000000120000L)), ((TextView) first.findViewById(R.id.fecha)).getText().toString());
        // smss stores 3, the full inbox count including the hidden message, and smsprimero turns
        // false after the first visit.
        assertEquals(3, prefs.getLong("smss", 0));
        assertFalse(prefs.getBoolean("smsprimero", true));
    }

    @Test
    public void emptyInboxSaysThereAreNoMessages() {
        // With no rows, the screen shows the nomensajes message dialog.
        Robolectric.buildActivity(MensajesActivity.class).setup();
        assertEquals(app.getString(R.string.nomensajes), TestApps.shownMessage());
    }

    @Test
    public void bubblesFollowTheSettingsAndOpenTheChosenApps() {
        TestApps.install("com.example.chat", "Chat", TestApps.launcher());
        // The SMS app answers VIEW on sms: and also has a launcher entry; the chat app only has a
        // launcher entry.
        TestApps.install("com.example.sms", "Sms", TestApps.launcher(), TestApps.filter(Intent.ACTION_VIEW, null, "sms"));
        prefs.edit().putString("appmensajeria", "com.example.chat").putString("versionLauncher", "KIDSPRO").commit();

        MensajesActivity activity = Robolectric.buildActivity(MensajesActivity.class).setup().get();
        // The bubble section stays hidden until both settings switches are turned on.
        assertEquals(View.GONE, activity.findViewById(R.id.parteglobos).getVisibility());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView prefsList = settings.getFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(android.R.id.list);
        int count = prefsList.getAdapter().getCount();
        // Clicking the last two rows of the preference list toggles the two switches, so this
        // depends on those switches staying last.
        prefsList.performItemClick(null, count - 2, 0);
        prefsList.performItemClick(null, count - 1, 0);
        assertTrue(prefs.getBoolean("smsboolean", false));
        assertTrue(prefs.getBoolean("appmensajeriaboolean", false));

        activity = Robolectric.buildActivity(MensajesActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appmensajeria).getVisibility());
        // The bubble shows the chosen app's label in capitals, "Chat" becoming "CHAT".
        assertEquals("CHAT", ((TextView) activity.findViewById(R.id.txtappmensajeria)).getText().toString());
        // The pro band is hidden while versionLauncher is KIDSPRO.
        assertEquals(View.GONE, activity.findViewById(R.id.bandapro).getVisibility());
        activity.findViewById(R.id.appmensajeria).performClick();
        assertEquals("com.example.chat", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // After its launcher activity is removed, the saved app cannot be opened and the tap
        // starts nothing.
        TestApps.removeLauncher("com.example.chat");
        activity.findViewById(R.id.appmensajeria).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        activity.findViewById(R.id.mensajenuevo).performClick();
        // The new-message button needs appsms; without it the noappindicadasettings dialog is
        // shown.
        assertEquals(app.getString(R.string.noappindicadasettings), TestApps.shownMessage());
        prefs.edit().putString("appsms", "com.example.sms").commit();
        activity.findViewById(R.id.mensajenuevo).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        // With appsms set, the intent carries the bare "sms:" URI and is pinned to that package.
        assertEquals("sms:", sms.getDataString());
        assertEquals("com.example.sms", sms.getPackage());

        prefs.edit().putString("versionLauncher", "KIDSLITE").commit();
        activity = Robolectric.buildActivity(MensajesActivity.class).setup().get();
        // Switching to KIDSLITE shows the pro band, and the messaging bubble then leads to
        // PasswordtoBuyActivity.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bandapro).getVisibility());
        activity.findViewById(R.id.appmensajeria).performClick();
        assertEquals(PasswordtoBuyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsAndMessagingAppChoicesSaveTheChosenApp() {
        TestApps.install("com.example.sms", "Sms", TestApps.launcher(), TestApps.filter(Intent.ACTION_VIEW, null, "sms"));
        TestApps.install("com.example.chat", "Chat", TestApps.launcher(), android.content.IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        AjustesAppSMSActivity smsChoice = Robolectric.buildActivity(AjustesAppSMSActivity.class).setup().get();
        // Only the app that answers VIEW on sms: is listed; the chat app is left out.
        assertEquals(1, smsChoice.adapter.getCount());
        smsChoice.adapter.getView(0, null, null).findViewById(R.id.radiobtn).performClick();
        smsChoice.findViewById(R.id.aceptarboton).performClick();
        assertEquals("com.example.sms", prefs.getString("appsms", ""));

        AjustesAppMensajeriaActivity chatChoice = Robolectric.buildActivity(AjustesAppMensajeriaActivity.class).setup().get();
        // The messaging list holds only the app that answers SEND for text/plain, and with no
        // saved app the selection starts at -1.
        assertEquals(1, chatChoice.adapter.getCount());
        assertEquals(-1, chatChoice.adapter.selectedPosition);
        chatChoice.adapter.getView(0, null, null).findViewById(R.id.radiobtn).performClick();
        chatChoice.findViewById(R.id.aceptarboton).performClick();
        assertEquals("com.example.chat", prefs.getString("appmensajeria", ""));
    }

    @Test
    public void newMessagesMakeTheHomeBalloonBlink() {
        SmsInbox.add("1", "Mamá", "Hola", 1000000000000L);
        SmsInbox.add("2", "Papá", "Nuevo", 1000000060000L);
        // The inbox has two messages but the stored count is 1, so the home screen has unseen
        // messages to signal.
        prefs.edit().putBoolean("smsprimero", false).putLong("smss", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Animation> animations = shadowOf((View) main.findViewById(R.id.globomensajes)).getAnimations();
        // Only the latest animation on the balloon is checked, and it must be an AlphaAnimation.
        assertTrue(animations.get(animations.size() - 1) instanceof AlphaAnimation);
    }
}
