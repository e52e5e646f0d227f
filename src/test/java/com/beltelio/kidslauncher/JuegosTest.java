/*
 * Robolectric tests for games and for the guard that keeps the launcher in front. Games are ticked
 * in AjustesJuegosActivity and saved as a "pkg;" string, then shown by AppsActivity and by
 * Apps2Activity, whose grid marks the games it will not start. ServicioStatusBar and Reciver pull
 * MainActivity back over apps that are not allowed. setUp installs two launchable packages through
 * TestApps, so the tests have two games to choose from.
 */
package com.beltelio.kidslauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class JuegosTest {
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("LauncherPrefs", 0);
        TestApps.install("com.example.puzzle", "Puzzle", TestApps.launcher());
        TestApps.install("com.example.pintar", "Pintar", TestApps.launcher());
    }

    @Test
    public void gameChoiceSavesTheTickedGames() {
        // Only the puzzle is saved, so only its checkbox starts ticked.
        prefs.edit().putString("juegos", "com.example.puzzle;").commit();
        AjustesJuegosActivity activity = Robolectric.buildActivity(AjustesJuegosActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listaapps);
        // Positions are looked up by package rather than fixed, because the row order comes from
        // how gameApps is built.
        int puzzle = LauncherUtils.indexOfApp("com.example.puzzle", AjustesJuegosActivity.gameApps);
        int pintar = LauncherUtils.indexOfApp("com.example.pintar", AjustesJuegosActivity.gameApps);
        assertTrue(activity.adapter.checkedStates[puzzle]);
        assertFalse(activity.adapter.checkedStates[pintar]);

        list.getAdapter().getView(pintar, null, list).findViewById(R.id.cboxapp).performClick();
        list.getAdapter().getView(puzzle, null, list).findViewById(R.id.cboxapp).performClick();
        activity.findViewById(R.id.aceptarboton).performClick();
        // Ticking the painting game and unticking the puzzle saves just that package, with the
        // trailing ";" of the stored format.
        assertEquals("com.example.pintar;", prefs.getString("juegos", ""));
        assertTrue(activity.isFinishing());
    }

    GridView openGrid(Class<? extends android.app.Activity> type) {
        prefs.edit().putString("juegos", "com.example.puzzle;com.example.pintar;").commit();
        GridView grid = Robolectric.buildActivity(type).setup().get().findViewById(R.id.grid);
        // Both games are saved puzzle first, yet the grid shows Pintar first, so it is ordered by
        // label rather than by saved order.
        assertEquals("Pintar", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.txtglobo)).getText().toString());
        assertEquals("Puzzle", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.txtglobo)).getText().toString());
        return grid;
    }

    @Test
    public void gamesBalloonOpensTheGridThatStartsTheGame() {
        prefs.edit().putString("juegos", "com.example.puzzle;").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With at least one saved game, the balloon shows the globo_juegosbtn drawable.
        assertEquals(R.drawable.globo_juegosbtn, shadowOf(((android.widget.ImageView) main.findViewById(R.id.globojuegos)).getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.globojuegos).performClick();
        assertEquals(AppsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        GridView grid = openGrid(AppsActivity.class);
        grid.performItemClick(null, 1, 0);
        assertEquals("com.example.puzzle", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // The queue is cleared so that the null below reflects only the next click.
        shadowOf(app).clearNextStartedActivities();
        TestApps.removeLauncher("com.example.pintar");
        // A game that lost its launcher activity after the grid was built starts nothing when
        // tapped.
        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void liteGridBandsTheOtherGamesAndSendsThemToTheShop() {
        GridView grid = openGrid(Apps2Activity.class);
        // In this grid only the first tile has no band; banded tiles lead to PasswordtoBuyActivity
        // instead of the game.
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.bandaglobo).getVisibility());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.bandaglobo).getVisibility());
        grid.performItemClick(null, 1, 0);
        assertEquals(PasswordtoBuyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(null, 0, 0);
        assertEquals("com.example.pintar", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        TestApps.removeLauncher("com.example.pintar");
        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void homeGuardStartsWithSettingsAndSchedulesTheCheck() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ListView list = settings.get().getFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(android.R.id.list);
        // Row 0 of the settings list turns the guard flag on.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(prefs.getBoolean("serviciohomeboolean", false));
        // ServicioStatusBar is started only once the settings screen is taken down to destroy.
        settings.pause().stop().destroy();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ServicioStatusBar.class.getName(), service.getComponent().getClassName());

        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ServiceController<ServicioStatusBar> guard = Robolectric.buildService(ServicioStatusBar.class, service).create();
        // Creating the service schedules a repeating alarm every 500 ms.
        assertEquals(500, shadowOf(alarms).peekNextScheduledAlarm().interval);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no foreign app on top, a full second of checks starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        onTop("com.example.intruso");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Once a package that is not allowed is on top, the next half-second check brings
        // MainActivity back.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        guard.destroy();
        // Destroying the service cancels its alarm, and no further check starts anything.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Makes a single running task whose top activity belongs to the package, then clears the
     * started-activity queue so only the next check's result remains.
     */
    void onTop(String packageName) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        shadowOf(app).clearNextStartedActivities();
    }

    Intent receiveWithOnTop(String packageName) {
        onTop(packageName);
        // Calls the receiver directly, with no alarm, to run one check.
        new Reciver().onReceive(app, new Intent(app, Reciver.class));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void guardBringsTheLauncherBackOverAppsNotAllowed() {
        // Saved games and the SMS app are allowed, besides the launcher itself, the phone app and
        // "android".
        prefs.edit().putString("juegos", "com.example.puzzle;").putString("appsms", "com.example.sms").commit();
        Intent back = receiveWithOnTop("com.example.intruso");
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // NEW_TASK is needed because the activity is started from a receiver's context rather than
        // from an activity.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(receiveWithOnTop("com.beltelio.kidslauncher"));
        assertNull(receiveWithOnTop("com.example.puzzle"));
        assertNull(receiveWithOnTop("com.example.sms"));
        assertNull(receiveWithOnTop("com.android.phone"));
        assertNull(receiveWithOnTop("android"));
        // The painting game is installed but not saved, so it is pulled back like any other app.
        assertEquals(MainActivity.class.getName(), receiveWithOnTop("com.example.pintar").getComponent().getClassName());
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
        // With no running tasks, the check finds nothing on top and starts nothing.
        new Reciver().onReceive(app, new Intent(app, Reciver.class));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
