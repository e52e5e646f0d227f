/*
 * Robolectric test of MainActivity's home screen: it requests a permission with code 123, shows
 * today's date and time, sets its battery icon from a battery broadcast, and on a touch switches
 * its background and saves the choice to LauncherPrefs.
 */
package com.beltelio.kidslauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void homeScreenShowsDateFollowsBatteryAndKeepsBackground() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Even with contacts already granted, the activity still makes a permission request with
        // code 123.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);

        Calendar c = Calendar.getInstance();
        int[] days = {R.string.domingo, R.string.lunes, R.string.martes, R.string.miercoles, R.string.jueves, R.string.viernes, R.string.sabado};
        // DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes days; Monday, 2, picks
        // days[1], the lunes string.
        assertEquals(activity.getString(days[c.get(Calendar.DAY_OF_WEEK) - 1]) + " " + c.get(Calendar.DAY_OF_MONTH),
                ((TextView) activity.findViewById(R.id.dia)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.mesanho)).getText().toString().endsWith(" " + c.get(Calendar.YEAR)));
        // Time is 24-hour with two-digit hours and minutes, so 9:05 shows "09:05".
        assertEquals(String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)),
                ((TextView) activity.findViewById(R.id.horasemanal)).getText().toString());

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_PRESENT, true);
        // Level 10 while discharging must select the bat_01 drawable; "level" is the key
        // BatteryManager.EXTRA_LEVEL stands for.
        battery.putExtra("level", 10);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        activity.sendBroadcast(battery);
        // Idling the looper delivers the broadcast to the activity's receiver before the icon is
        // checked.
        shadowOf(activity.getMainLooper()).idle();
        ImageView batteryIcon = activity.findViewById(R.id.nivelbateria);
        assertEquals(R.drawable.bat_01, shadowOf(batteryIcon.getDrawable()).getCreatedFromResId());

        // A touch release changes the background to fondo_cake and saves its resource id under
        // "fondo".
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(R.drawable.fondo_cake, shadowOf(activity.findViewById(R.id.layoutfondo).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.fondo_cake, activity.getSharedPreferences("LauncherPrefs", 0).getInt("fondo", 0));
    }
}
