/*
 * Runs a children's home screen that shows the clock, date, battery, Wi-Fi, mobile coverage and
 * ringer state, and cycles the wallpaper on each touch-up. Broadcast receivers and a
 * PhoneStateListener keep the status views current; they are registered in onCreate and onResume
 * and removed in onPause and onDestroy, and they write to view fields that onCreate binds before
 * it registers them. onStart reads flags from the "LauncherPrefs" preferences file: while
 * "primeravez" is true it opens the language dialog, which leads to the registration dialog;
 * otherwise a failed account check reopens registration. Registration runs LicenseTask, whose
 * accepted reply starts GcadTask, which stores the result and clears "primeravez".
 */
package com.beltelio.kidslauncher;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends Activity {

    /**
     * This activity, set in onCreate; receivers, listeners and the lock button pass it on as the
     * Context for dialogs and helpers.
     */
    Context context;
    Activity activity;
    /**
     * Obtained in onCreate. SignalListener, ringerReceiver, the delayed airplane runnable,
     * updateNetworkType and onResume all read SIM state or network type from it.
     */
    TelephonyManager telephonyManager;
    /**
     * One instance is created in onCreate and reused: onResume subscribes it to signal-strength
     * changes and onPause unsubscribes it with LISTEN_NONE.
     */
    SignalListener signalListener;
    /**
     * Starts true, so registration passes the terms check unless the user unchecks the box; the
     * checkbox listener copies each checked state here.
     */
    Boolean termsAccepted = true;

    /**
     * Status-bar icons. The receivers, SignalListener and onResume all overwrite them, so
     * whichever callback runs last decides what is shown.
     */
    ImageView batteryIcon;
    ImageView coverageIcon;
    ImageView wifiIcon;
    ImageView stateIcon;
    ImageView modeIcon;
    ImageView callButton;
    ImageView gamesButton;
    ImageView messagesButton;
    ImageView lockButton;

    RelativeLayout backgroundLayout;
    TextView dayText;
    TextView monthYearText;
    TextView timeText;
    TextView coverageText;
    /**
     * Position in backgrounds of the wallpaper now shown; changeBackground moves it forward one
     * step and wraps from 11 back to 0.
     */
    int backgroundIndex;
    /**
     * Drawable id stored under "fondo", defaulting to R.drawable.fondo; onCreate turns it into a
     * position with indexOfBackground.
     */
    int savedBackgroundId;
    /**
     * Loaded once in onCreate and replayed on each wallpaper change.
     */
    Animation backgroundAnimation;


    /**
     * Names of the Google accounts found by showRegistrationDialog; the spinner position indexes
     * into it. It is only assigned when at least one account exists.
     */
    List<String> accounts;
    /**
     * Creation-time date formatted as "yyyy-MM-dd", for example "2024-03-07"; the language dialog
     * stores it under "fechalauncher".
     */
    String currentDate;
    /**
     * Epoch milliseconds of the last daily check, stored under "ultimoCheckData"; zero when it has
     * never been set.
     */
    Long lastCheck;
    /**
     * Last battery level and status taken from ACTION_BATTERY_CHANGED, updated only while a
     * battery is reported present.
     */
    int batteryLevel;
    int batteryStatus;
    /**
     * Game names from LauncherUtils.getSavedGameNames. When it is null or empty, the games button
     * shows its disabled image and its click does nothing.
     */
    ArrayList<String> installedApps;

    /**
     * Spinner adapter that uses the platform's simple layouts and repaints drop-down rows in
     * black; the closed spinner view keeps the default text colour.
     */
    static class AccountAdapter<T> extends ArrayAdapter<T> {
        AccountAdapter(Context context, List<T> accounts) {
            super(context, android.R.layout.simple_spinner_item, accounts);
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            // The superclass builds or recycles the row. The colour is set every time because a
            // recycled row arrives with whatever state it had before.
            View dropDownView = super.getDropDownView(position, view, parent);
            TextView textView = (TextView) dropDownView.findViewById(android.R.id.text1);
            textView.setTextColor(Color.BLACK);
            return dropDownView;
        }
    }

    /**
     * An empty override swallows the back key, so the user can't leave the home screen with it.
     */
    @Override
    public void onBackPressed() { }
    /**
     * The order matters: indexOfBackground and changeBackground hard-code positions 0 to 11 in
     * this same order, so adding or moving an entry means changing both.
     */
    int[] backgrounds={
            R.drawable.fondo, R.drawable.fondo_cake , R.drawable.fondo_desierto, R.drawable.fondo_espacio,
            R.drawable.fondo_faro, R.drawable.fondo_jeep, R.drawable.fondo_meteoro, R.drawable.fondo_nave,
            R.drawable.fondo_playa, R.drawable.fondo_robot, R.drawable.fondo_shop, R.drawable.fondo_sol };

    /**
     * With airplane mode on, shows no-coverage, the airplane icon and Wi-Fi level 0 at once. With
     * it off, waits 10000 ms before reading the SIM state and rebuilding the coverage, ringer and
     * Wi-Fi icons.
     */
    private BroadcastReceiver airplaneReceiver = new BroadcastReceiver() {
        public void onReceive(final Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                // The "state" extra is true when airplane mode was just enabled; a missing extra
                // defaults to false and takes the "turned off" path.
                final boolean state = intent.getBooleanExtra("state", false);
                if (state) {
                    stateIcon.setVisibility(View.VISIBLE);
                    stateIcon.setImageResource(R.drawable.sincobertura);
                    coverageText.setVisibility(View.GONE);
                    coverageIcon.setImageResource(R.drawable.coberoff);
                    modeIcon.setVisibility(View.VISIBLE);
                    modeIcon.setImageResource(R.drawable.modoavion);
                    // Wi-Fi is drawn at level 0 because the broadcast means the radios are being
                    // switched off.
                    wifiIcon.setBackgroundResource(R.drawable.wifi_0);
                } else {
                    // The Handler is bound to the thread that delivers the broadcast, the main
                    // thread for a receiver registered without a handler, so the delayed runnable
                    // can touch views.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int status = telephonyManager.getSimState();
                        // These five SIM states count as no service: coverage turns off and the
                        // no-coverage icon shows. Any other state, such as READY, turns coverage
                        // on with a network-type label.
                        switch (status) {
                            case TelephonyManager.SIM_STATE_UNKNOWN:
                            case TelephonyManager.SIM_STATE_ABSENT:
                            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                                stateIcon.setVisibility(View.VISIBLE);
                                coverageText.setVisibility(View.GONE);
                                coverageIcon.setImageResource(R.drawable.coberoff);
                                stateIcon.setImageResource(R.drawable.sincobertura);
                                updateWifiIcon();
                                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                int ringerMode = audioManager.getRingerMode();
                                // Silent and vibrate each show their own icon. Normal ringing
                                // hides modeIcon and refreshes the network-type text.
                                switch (ringerMode) {
                                    case AudioManager.RINGER_MODE_SILENT:
                                        modeIcon.setVisibility(View.VISIBLE);
                                        modeIcon.setImageResource(R.drawable.ico_nosound);
                                        break;
                                    case AudioManager.RINGER_MODE_VIBRATE:
                                        modeIcon.setVisibility(View.VISIBLE);
                                        modeIcon.setImageResource(R.drawable.ico_vibration);
                                        break;
                                    default:
                                        modeIcon.setVisibility(View.GONE);
                                        // updateNetworkType reads only telephonyManager, so the
                                        // receiver's context argument does not change what it
                                        // shows.
                                        updateNetworkType(context);
                                }
                                break;
                            default:
                                stateIcon.setVisibility(View.GONE);
                                coverageText.setVisibility(View.VISIBLE);
                                // Fills the network-type label, for example "LTE" for
                                // NETWORK_TYPE_LTE, before the coverage-on icon is set.
                                updateNetworkType(context);
                                coverageIcon.setImageResource(R.drawable.coberon);
                                AudioManager am2 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                int ringerMode2 = am2.getRingerMode();
                                switch (ringerMode2) {
                                    case AudioManager.RINGER_MODE_SILENT:
                                        modeIcon.setVisibility(View.VISIBLE);
                                        modeIcon.setImageResource(R.drawable.ico_nosound);
                                        break;
                                    case AudioManager.RINGER_MODE_VIBRATE:
                                        modeIcon.setVisibility(View.VISIBLE);
                                        modeIcon.setImageResource(R.drawable.ico_vibration);
                                        break;
                                    default:
                                        modeIcon.setVisibility(View.GONE);
                                        updateNetworkType(context);
                                }
                                updateWifiIcon();
                        }
                        // Runs after either branch, so the Wi-Fi icon reflects the connection as
                        // it stands ten seconds after airplane mode was turned off.
                        updateWifiIcon();
                    }}, 10000);
                }
            }
        }
    };



    /**
     * Returns the number of rows the SMS inbox provider reports. A null cursor gives 0, and the
     * finally block closes the cursor even if getCount throws.
     */
    private int countSmsInbox()
    {
        int smss;
        Uri mSmsQueryUri = Uri.parse("content://sms/inbox/");
        Cursor cursor = getContentResolver().query(mSmsQueryUri, null, null, null, null);
        if (cursor != null)
        {
            try
            {
                smss = cursor.getCount();
            } finally
            {
                cursor.close();
            }
        }
        else smss = 0;

        return smss;
    }

    /**
     * Draws the Wi-Fi icon from the current connection: when Wi-Fi is connected, the RSSI is
     * bucketed into four levels, and otherwise wifi_0 is shown.
     */
    private void updateWifiIcon() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiManager w=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = w.getConnectionInfo();

        if (ni.isConnected()) {
            // calculateSignalLevel with 4 levels returns 0 to 3, which maps one step up to wifi_1
            // to wifi_4; level 2, for example, shows wifi_3. wifi_0 stays reserved for "not
            // connected".
            int level = WifiManager.calculateSignalLevel(info.getRssi(), 4);
            switch (level) {
                case 0: wifiIcon.setBackgroundResource(R.drawable.wifi_1); break;
                case 1: wifiIcon.setBackgroundResource(R.drawable.wifi_2); break;
                case 2: wifiIcon.setBackgroundResource(R.drawable.wifi_3); break;
                case 3: wifiIcon.setBackgroundResource(R.drawable.wifi_4); break;
                default: wifiIcon.setBackgroundResource(R.drawable.wifi_0);
            }
        } else wifiIcon.setBackgroundResource(R.drawable.wifi_0);
    }

    /**
     * The airplane setting lives in Settings.System before API 17 and in Settings.Global from API
     * 17 on. Any non-zero value means on, and a missing setting defaults to 0, meaning off.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0
                : Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Takes Calendar.DAY_OF_WEEK values, where 1 is Sunday and 7 is Saturday, and returns the
     * localized day name; any other number returns the error string.
     */
    public String dayName(int number) {
        switch(number) {
            case 1: return getResources().getString(R.string.domingo);
            case 2: return getResources().getString(R.string.lunes);
            case 3: return getResources().getString(R.string.martes);
            case 4: return getResources().getString(R.string.miercoles);
            case 5: return getResources().getString(R.string.jueves);
            case 6: return getResources().getString(R.string.viernes);
            case 7: return getResources().getString(R.string.sabado);
        }
        return getResources().getString(R.string.errordiasmeses);
    }

    /**
     * Shows a measured level when Wi-Fi is connected or still connecting and level 0 otherwise.
     * onResume registers it for scan results and connectivity changes, and onPause removes it.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        public void onReceive(Context c, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Here "connecting" also counts, but updateWifiIcon itself checks isConnected, so a
            // connecting network still draws as wifi_0 until it finishes.
            if (ni.isConnectedOrConnecting()) updateWifiIcon();
            else wifiIcon.setBackgroundResource(R.drawable.wifi_0);
        }
    };

    /**
     * Updates only the ringer icon, and only when the SIM is READY; in other SIM states the icon
     * is left as SignalListener or onResume set it.
     */
    private BroadcastReceiver ringerReceiver = new BroadcastReceiver() {
        public void onReceive(Context c, Intent intent) {
            int status = telephonyManager.getSimState();
            switch (status) {
                case TelephonyManager.SIM_STATE_READY:
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int ringerMode = audioManager.getRingerMode();
                    switch (ringerMode) {
                        case AudioManager.RINGER_MODE_SILENT:
                            modeIcon.setVisibility(View.VISIBLE);
                            modeIcon.setImageResource(R.drawable.ico_nosound);
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            modeIcon.setVisibility(View.VISIBLE);
                            modeIcon.setImageResource(R.drawable.ico_vibration);
                            break;
                        default:
                            modeIcon.setVisibility(View.GONE);
                    }
            }
        }
    };

    /**
     * Refreshes the time, day and month texts on each minute tick and on clock or time-zone
     * changes. The time uses zero-padded 24-hour fields, so 9 hours 5 minutes shows as "09:05".
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED) || action.equals(Intent.ACTION_TIME_TICK)) {
                Calendar c = Calendar.getInstance();
                int hours = c.get(Calendar.HOUR_OF_DAY);
                int minutes = c.get(Calendar.MINUTE);
                String time = String.format("%02d:%02d", hours, minutes);
                timeText.setText(time);

                int day = c.get(Calendar.DAY_OF_WEEK);
                // The day line is the localized name plus the day of the month, for example
                // "Monday 7" when DAY_OF_WEEK is 2.
                dayText.setText(dayName(day) + " " + c.get(Calendar.DAY_OF_MONTH));

                // Calendar.MONTH is zero-based (January is 0), which is the numbering monthName
                // expects.
                int month = c.get(Calendar.MONTH);
                int year = c.get(Calendar.YEAR);
                monthYearText.setText(monthName(month) + " " + year);
            }
        }
    };

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so this runs as soon as the receiver is
     * registered and again on each battery change. Charging shows bat_06 and full shows bat_05;
     * otherwise the level falls into quarter bands.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context c, Intent i) {
            int l=i.getIntExtra("level", 0);
            boolean present = i.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT);
            int status = i.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            // Without a battery present, nothing is stored and the icon keeps its last image.
            if(present) {
            batteryLevel = l;
            batteryStatus = status;

            if (batteryStatus==BatteryManager.BATTERY_STATUS_CHARGING) batteryIcon.setImageResource(R.drawable.bat_06);
            else if (batteryStatus==BatteryManager.BATTERY_STATUS_FULL) batteryIcon.setImageResource(R.drawable.bat_05);
            else {
                // The bands treat level as a percentage from 0 to 100: 0–24 bat_01, 25–49 bat_02,
                // 50–74 bat_03, 75–100 bat_04. A level of 60 shows bat_03, and a value outside
                // 0–100 leaves the icon unchanged.
                if (batteryLevel>=0 && batteryLevel<25)	batteryIcon.setImageResource(R.drawable.bat_01);
                else if (batteryLevel>=25 && batteryLevel<50) batteryIcon.setImageResource(R.drawable.bat_02);
                else if (batteryLevel>=50 && batteryLevel<75) batteryIcon.setImageResource(R.drawable.bat_03);
                else if (batteryLevel>=75 && batteryLevel<=100) batteryIcon.setImageResource(R.drawable.bat_04);
                }
            }
        }
    };

    /**
     * Recomputes the coverage, airplane and ringer icons on every signal-strength callback. It
     * keeps the context it was built with for the airplane-mode check.
     */
    class SignalListener extends PhoneStateListener {
        Context context;
        SignalListener(Context aContext) {
            context = aContext;
        }
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            int status = telephonyManager.getSimState();
            switch (status) {
                case TelephonyManager.SIM_STATE_UNKNOWN:
                case TelephonyManager.SIM_STATE_ABSENT:
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                    stateIcon.setVisibility(View.VISIBLE);
                    coverageText.setVisibility(View.GONE);
                    coverageIcon.setImageResource(R.drawable.coberoff);
                    // Within the no-service SIM states, airplane mode takes precedence: its icon
                    // replaces the ringer icon, and the ringer state is not read.
                    boolean isEnabled = MainActivity.isAirplaneModeOn(context);
                    if (isEnabled) {
                        modeIcon.setVisibility(View.VISIBLE);
                        modeIcon.setImageResource(R.drawable.modoavion);
                        stateIcon.setImageResource(R.drawable.sincobertura);
                    } else {
                        stateIcon.setImageResource(R.drawable.sincobertura);
                        // modeIcon is hidden first, and then the ringer switch shows it again for
                        // silent or vibrate.
                        modeIcon.setVisibility(View.GONE);
                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        int ringerMode = am.getRingerMode();
                        switch (ringerMode) {
                            case AudioManager.RINGER_MODE_SILENT:
                                modeIcon.setVisibility(View.VISIBLE);
                                modeIcon.setImageResource(R.drawable.ico_nosound);
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                modeIcon.setVisibility(View.VISIBLE);
                                modeIcon.setImageResource(R.drawable.ico_vibration);
                                break;
                            default:
                                modeIcon.setVisibility(View.GONE);
                                updateNetworkType(MainActivity.this.context);
                        }
                    }
                    break;
                default:
                    // A usable SIM turns coverage on and the network label visible, then the
                    // ringer icon is derived the same way as in the no-service case.
                    coverageIcon.setImageResource(R.drawable.coberon);
                    stateIcon.setVisibility(View.GONE);
                    coverageText.setVisibility(View.VISIBLE);
                    updateNetworkType(context);
                    AudioManager am2 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int ringerMode2 = am2.getRingerMode();
                    switch (ringerMode2) {
                        case AudioManager.RINGER_MODE_SILENT:
                            modeIcon.setVisibility(View.VISIBLE);
                            modeIcon.setImageResource(R.drawable.ico_nosound);
                           break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            modeIcon.setVisibility(View.VISIBLE);
                            modeIcon.setImageResource(R.drawable.ico_vibration);
                            break;
                        default:
                            modeIcon.setVisibility(View.GONE);
                    }
            }
        }
    }

    /**
     * Shows a full-screen dialog that can't be cancelled and collects a country code, a phone
     * number and a Google account. Accept validates them and calls registerLicense; reject
     * dismisses and sends the user home.
     */
    public void showRegistrationDialog(Context c) {
        final Dialog d = new Dialog(c, R.style.DialogTheme2);
        // requestFeature has to run before setContentView, or the window throws.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.setContentView(R.layout.dialog_inicio_main);
        d.setCancelable(false);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // An 80% dim with FLAG_DIM_BEHIND darkens the activity behind the transparent dialog.
        d.getWindow().getAttributes().dimAmount=0.8f;
        d.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        final TextView textoregistro = (TextView)d.findViewById(R.id.txt);
        RelativeLayout boton1 = (RelativeLayout)d.findViewById(R.id.aceptar);
        RelativeLayout boton2 = (RelativeLayout)d.findViewById(R.id.rechazar);

        final CheckBox chk = (CheckBox) d.findViewById(R.id.checkrecord);
        final TextView chktxt = (TextView)d.findViewById(R.id.txtcheck);

        final TextView tr = (TextView)d.findViewById(R.id.txtRegistro);

        final EditText et = (EditText)d.findViewById(R.id.telfregistro);
        final EditText cp = (EditText)d.findViewById(R.id.codtelfregistro);
        // Puts the cursor after any text the layout preloads into the phone field.
        et.setSelection(et.getEditableText().toString().length());

        final TextView tc = (TextView)d.findViewById(R.id.txtCuenta);
        final Spinner sp= (Spinner)d.findViewById(R.id.cuentaregistro);

        final AccountManager manager = AccountManager.get(this);
        // Only accounts of type "com.google" are offered. Their names fill the accounts list,
        // which the accept handler reads by spinner position.
        final Account[] googleAccounts = manager.getAccountsByType("com.google");

        if (googleAccounts.length > 0) {
            accounts = new ArrayList<>();
            for (int index = 0; index < googleAccounts.length; index++)
                accounts.add(googleAccounts[index].name);
             // With a single account there is nothing to choose, so the spinner is locked on it;
             // two or more leave it selectable.
             if (accounts.size() == 1) {
                sp.setEnabled(false);
                sp.setClickable(false);
            }
            else {
                sp.setEnabled(true);
                sp.setClickable(true);
            }

            AccountAdapter<String> adapter = new AccountAdapter<>(this, accounts);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp.setAdapter(adapter);
        }
        else {
            // With no Google account the spinner gets a red border and a toast, and accounts is
            // not reassigned in this call.
            sp.setBackgroundResource(R.drawable.borderojo);
            Toast.makeText(c, c.getResources().getString(R.string.nocorreo2), Toast.LENGTH_SHORT).show();
        }
        // Returns false so the spinner still handles the touch. On finger-up it repeats the
        // no-account toast; when no accounts were found, the first test short-circuits and
        // accounts is not read.
        sp.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(googleAccounts.length==0 || accounts.isEmpty())
                        Toast.makeText(v.getContext(), v.getContext().getResources().getString(R.string.nocorreo2), Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/Dimbo_Regular.ttf");
        textoregistro.setTypeface(fuente);
        chktxt.setTypeface(fuente);
        tr.setTypeface(fuente);
        et.setTypeface(fuente);
        tc.setTypeface(fuente);
        cp.setTypeface(fuente);
        // Puts the cursor after the first character of the country-code field, so the layout has
        // to supply at least one character there.
        cp.setSelection(1);

        chk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                termsAccepted = checked;
            }
        });
        chktxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, TerminosCondicionesActivity.class);
                startActivity(i);
            }
        });
        // Gives press feedback, yellow while held and white on release. Returning false lets the
        // click listener open the terms screen.
        chktxt.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: chktxt.setTextColor(Color.YELLOW);break;
                    case MotionEvent.ACTION_UP: chktxt.setTextColor(Color.WHITE);break;
                }
                return false;
            }
        });
        // A tap in the phone field acts as backspace: it hides the intro text, clears the red
        // border and deletes the last character, so "612345" becomes "61234". An empty field stays
        // empty.
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textoregistro.setVisibility(View.GONE);
                et.setBackgroundResource(R.drawable.bordebtn);
                Editable text = et.getText();
                int length = text.length();
                if(length>0) text.delete(length-1, length);
            }
        });
        // A long press clears the whole phone number. Returning false lets the normal long-click
        // handling go on.
        et.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                et.setBackgroundResource(R.drawable.bordebtn);
                et.setText("");
                return false;
            }
        });
        // A tap deletes the last character of the country code but never the first: "+34" becomes
        // "+3" and then "+", and further taps do nothing.
        cp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textoregistro.setVisibility(View.GONE);
                cp.setBackgroundResource(R.drawable.bordebtn);
                Editable text2 = cp.getText();
                int length2 = text2.length();
                if(length2>1) text2.delete(length2-1, length2);
            }
        });
        // A long press resets the code to "+" and puts the cursor after it, ready for digits.
        cp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                cp.setBackgroundResource(R.drawable.bordebtn);
                cp.setText("+");
                cp.setSelection(1);
                return false;
            }
        });

        textoregistro.setText(R.string.texto_inicio);

        // Registration goes ahead only when the terms are accepted, the code starts with "+" and
        // has at least 3 characters (such as "+34"), the phone is non-empty and valid once
        // stripped of symbols, and an account exists. The number sent is code plus stripped phone,
        // for example "+34" + "612345678".
        boton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable phoneNumber = et.getText();
                Editable countryCode = cp.getText();
                int aPos = sp.getSelectedItemPosition();
                int phone_Length = phoneNumber.length();
                int cod_Length = countryCode.length();

                if (termsAccepted && countryCode.toString().trim().startsWith("+") && phone_Length!=0 && cod_Length>=3 &&
                        LauncherUtils.isPhoneNumber(LauncherUtils.stripSymbols(phoneNumber.toString().trim())) && googleAccounts.length!=0) {
                    registerLicense(d, accounts.get(aPos).trim(), countryCode.toString().trim()+LauncherUtils.stripSymbols(phoneNumber.toString().trim()));
                    // The dialog is dismissed straight after the task is started, and a new
                    // MainActivity is launched; the task's own dialogs report how registration
                    // ended.
                    d.dismiss();
                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                else {
                    // Only the first failing rule is reported, in this order: terms, empty phone,
                    // short code, invalid phone, no account, missing "+". Each highlights its
                    // field and shows one toast.
                    String message;
                    if (!termsAccepted)
                        message = v.getContext().getResources().getString(R.string.nocondicionesuso);
                    else {
                        if (phone_Length == 0) {
                            et.setBackgroundResource(R.drawable.borderojo);
                            message = v.getContext().getResources().getString(R.string.faltandatos);
                        } else if (cod_Length < 3) {
                            cp.setBackgroundResource(R.drawable.borderojo);
                            message = v.getContext().getResources().getString(R.string.faltandatos);
                        } else if (!LauncherUtils.isPhoneNumber(phoneNumber.toString().trim()))  {
                            et.setBackgroundResource(R.drawable.borderojo);
                            message = v.getContext().getResources().getString(R.string.telefononovalido);
                        } else if (googleAccounts.length == 0) {
                            sp.setBackgroundResource(R.drawable.borderojo);
                            message = v.getContext().getResources().getString(R.string.nocorreo2);
                        } else if (!countryCode.toString().trim().startsWith("+")) {
                            cp.setBackgroundResource(R.drawable.borderojo);
                            message = v.getContext().getResources().getString(R.string.codpaisnovalido);
                       } else message = v.getContext().getResources().getString(R.string.faltandatos);

                    }
                    Toast.makeText(v.getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Reject closes the dialog and goes home with no delay.
        boton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                LauncherUtils.goHomeAfterDelay(v.getContext(), 0);
            }
        });
        d.show();
    }

    /**
     * Shows a flag for the current language; the arrows step through seven languages in a loop and
     * apply each at once. Tapping the flag confirms: it saves defaults, redraws the clock texts
     * and opens the registration dialog.
     */
    public void showLanguageDialog(Context c, Activity activity) {
        final Dialog languageDialog = new Dialog(c, R.style.DialogTheme2);
        languageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        languageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        languageDialog.setContentView(R.layout.dialog_idiomas);
        languageDialog.setCancelable(false);
        languageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        languageDialog.getWindow().getAttributes().dimAmount=0.8f;
        languageDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        Typeface fuente = Typeface.createFromAsset(c.getAssets(), "fonts/Dimbo_Regular.ttf");

        final TextView textoarriba = (TextView)languageDialog.findViewById(R.id.textoarriba);
        textoarriba.setTypeface(fuente);
        textoarriba.setText(c.getResources().getString(R.string.idioma));

        final ImageView iAnt = (ImageView) languageDialog.findViewById(R.id.anterior);
        final ImageView iSig = (ImageView) languageDialog.findViewById(R.id.siguiente);
        final ImageView idioma = (ImageView) languageDialog.findViewById(R.id.imagenidioma);

        // Parallel arrays: position i holds the flag and the language code of the same language.
        // The arrow handlers use LauncherUtils.getLanguageIndex's result directly as a position in
        // both.
        final int[] fIdiomas = {R.drawable.gal, R.drawable.esp,R.drawable.eng,R.drawable.fra,R.drawable.ger,R.drawable.ita,R.drawable.ptg};
        final String[] idiomas = {"gl", "es", "en", "fr", "de", "it", "pt"};

        final String loc = Locale.getDefault().getLanguage();

        // Chooses the flag for the default language, and any language not listed falls back to the
        // Spanish flag at position 1.
        idioma.setBackgroundResource(loc.equalsIgnoreCase("en") ? fIdiomas[2] :
                loc.equalsIgnoreCase("gl") ? fIdiomas[0] :
                        loc.equalsIgnoreCase("pt") ? fIdiomas[6] :
                                loc.equalsIgnoreCase("es") ? fIdiomas[1] :
                                        loc.equalsIgnoreCase("fr") ? fIdiomas[3] : loc.equalsIgnoreCase("it") ? fIdiomas[5] :
                                                loc.equalsIgnoreCase("de") ? fIdiomas[4] : fIdiomas[1]);


        idioma.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                languageDialog.dismiss();
                // The language saved is taken from Locale.getDefault() at tap time, not from the
                // flag shown.
                int langIdentifier = LauncherUtils.getLanguageIndex(Locale.getDefault().getLanguage());
                String selectedLanguage = idiomas[langIdentifier];
                LauncherUtils.setAppLocale(selectedLanguage, view.getContext());
                // Saves the version, unlock and tap keys together with the date captured in
                // onCreate. apply writes them asynchronously, so reads that follow see the
                // in-memory values.
                getApplicationContext().getSharedPreferences("LauncherPrefs",0).edit()
                        .putString("versionLauncher", "KIDSPRO")
                        .putString("desbloqueo", "1234")
                        .putString("fechalauncher", currentDate)
                        .putString("tap", "TAP_KEY_PLACEHOLDER").apply();

                // Redraws time, day and month, so the day and month names come from the resources
                // of the language just chosen.
                Calendar c = Calendar.getInstance();
                int horas = c.get(Calendar.HOUR_OF_DAY);
                int minutos = c.get(Calendar.MINUTE);
                String min = String.format("%02d:%02d", horas, minutos);
                timeText.setText(min);

                int dia = c.get(Calendar.DAY_OF_WEEK);
                dayText.setText(dayName(dia) + " " + c.get(Calendar.DAY_OF_MONTH));

                int mes = c.get(Calendar.MONTH);
                int ano = c.get(Calendar.YEAR);
                monthYearText.setText(monthName(mes) + " " + ano);

                showRegistrationDialog(MainActivity.this);
            }
        });

        // Next: position 6 wraps to 0, otherwise it moves up by one, so Spanish (1) goes to
        // English (2). An index at or past the array length changes nothing, and the title is
        // reloaded in the new language.
        iSig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String selIdioma = Locale.getDefault().getLanguage();
                int langIdentifier = LauncherUtils.getLanguageIndex(selIdioma);

                if(langIdentifier<fIdiomas.length) {
                    if(langIdentifier==6) {
                        idioma.setBackgroundResource(fIdiomas[0]);
                        LauncherUtils.setAppLocale(idiomas[0], view.getContext());
                    } else {
                        idioma.setBackgroundResource(fIdiomas[langIdentifier + 1]);
                        LauncherUtils.setAppLocale(idiomas[langIdentifier + 1], view.getContext());
                    }
                    textoarriba.setText(c.getResources().getString(R.string.idioma));
                }
            }
        });

        // Previous: position 0 wraps to 6, otherwise it moves down by one, so Galician (0) goes to
        // Portuguese (6).
        iAnt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String selIdioma = Locale.getDefault().getLanguage();
                int langIdentifier = LauncherUtils.getLanguageIndex(selIdioma);

                if(langIdentifier<fIdiomas.length) {
                    if(langIdentifier==0) {
                        idioma.setBackgroundResource(fIdiomas[6]);
                        LauncherUtils.setAppLocale(idiomas[6], view.getContext());
                    } else {
                        idioma.setBackgroundResource(fIdiomas[langIdentifier - 1]);
                        LauncherUtils.setAppLocale(idiomas[langIdentifier - 1], view.getContext());
                    }
                    textoarriba.setText(c.getResources().getString(R.string.idioma));
                }
            }
        });
        languageDialog.show();
    }

    /**
     * Takes zero-based Calendar.MONTH values (0 is January, 11 is December) and returns the
     * localized month name; anything else returns the error string.
     */
    public String monthName(int number) {
        switch(number) {
            case 0: return getResources().getString(R.string.enero);
            case 1: return getResources().getString(R.string.febrero);
            case 2: return getResources().getString(R.string.marzo);
            case 3: return getResources().getString(R.string.abril);
            case 4: return getResources().getString(R.string.mayo);
            case 5: return getResources().getString(R.string.junio);
            case 6: return getResources().getString(R.string.julio);
            case 7: return getResources().getString(R.string.agosto);
            case 8: return getResources().getString(R.string.septiembre);
            case 9: return getResources().getString(R.string.octubre);
            case 10: return getResources().getString(R.string.noviembre);
            case 11: return getResources().getString(R.string.diciembre);
        }
        return getResources().getString(R.string.errordiasmeses);
    }

    /**
     * Shows a one-time setup hint that closes on a tap anywhere in its container or with the back
     * key, since this dialog is cancellable.
     */
    public void showFirstSetupDialog(Context c) {
        final Dialog d = new Dialog(c, R.style.DialogTheme2);
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        d.setContentView(R.layout.dialog_primerajuste);
        d.setCancelable(true);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.getWindow().getAttributes().dimAmount=0.8f;
        d.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        Typeface fuente = Typeface.createFromAsset(c.getAssets(), "fonts/Dimbo_Regular.ttf");
        TextView texto = (TextView)d.findViewById(R.id.txt);
        texto.setTypeface(fuente);
        RelativeLayout dialogo = (RelativeLayout) d.findViewById(R.id.dialogo);
        dialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {d.dismiss();}
        });
        texto.setText(c.getResources().getString(R.string.ajusteprimeravez));
        d.show();
    }

    /**
     * Builds the registration payload from stored preferences ("versionLauncher" defaults to
     * "KIDSLITE") and the device model, OS release and device ids, then starts LicenseTask. It
     * returns at once; the result arrives on the main thread later.
     */
    public void registerLicense (Dialog dialog, String accountName, String phoneNumber) {
        String version = getApplicationContext().getSharedPreferences("LauncherPrefs",0).getString("versionLauncher", "KIDSLITE");
        String tap = getApplicationContext().getSharedPreferences("LauncherPrefs",0).getString("tap", "TAP_KEY_PLACEHOLDER");

        String modelo= Build.MODEL;
        String osVersion= Build.VERSION.RELEASE;
        String i1 = "";
        String i2= "";

        SimInfo di=SimInfo.getInstance(dialog.getContext());
        // When SimInfo reports a second slot, ids for both slots come from it. Otherwise one id
        // comes from TelephonyManager and the second stays empty.
        if(di.hasDeviceIdSlot1()) {
            i1 = di.getDeviceIdSlot0();
            i2 = di.getDeviceIdSlot1();
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getParent(), new String[]{Manifest.permission.READ_PHONE_STATE}, 123);
            }
            i1 = telephonyManager.getDeviceId();
            i2 = "";
        }
        new LicenseTask(dialog, phoneNumber, accountName, modelo, i1, i2, osVersion, version, tap).execute();
    }

    /**
     * Inverse of the backgrounds order: returns a drawable's position there. R.drawable.fondo and
     * any unknown id give 0, so an unknown saved id makes the cycle restart from the first
     * wallpaper.
     */
    public int indexOfBackground(int id) {
        int index;
        switch (id)
        {
            case R.drawable.fondo_cake: index = 1; break;
            case R.drawable.fondo_desierto: index = 2; break;
            case R.drawable.fondo_espacio: index = 3; break;
            case R.drawable.fondo_faro: index = 4; break;
            case R.drawable.fondo_jeep: index = 5; break;
            case R.drawable.fondo_meteoro: index = 6; break;
            case R.drawable.fondo_nave: index = 7; break;
            case R.drawable.fondo_playa: index = 8; break;
            case R.drawable.fondo_robot: index = 9; break;
            case R.drawable.fondo_shop: index = 10; break;
            case R.drawable.fondo_sol: index = 11; break;
            default: index = 0;
        }
        return index;
    }


    /**
     * Maps the current mobile network type to a short label; UNKNOWN and types not listed show
     * "---". The context argument is not read.
     */
    public void updateNetworkType(Context context) {
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                coverageText.setText ("RTT");
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                coverageText.setText ("CDMA");
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                coverageText.setText ("EDGE");
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            // All three EVDO revisions share one label.
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                coverageText.setText ("EVDO");
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                coverageText.setText ("GPRS");
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                coverageText.setText ("HSDPA");
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                coverageText.setText ("HSPA");
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                coverageText.setText ("HSPAP");
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                coverageText.setText ("HSUPA");
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                coverageText.setText ("IDEN");
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                coverageText.setText ("LTE");
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                coverageText.setText ("UMTS");
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                coverageText.setText ("EHRPD");
                break;
            default:
                coverageText.setText ("---");
        }
    }

    /**
     * Shows the wallpaper after position index, wrapping 11 to 0, plays the fade animation and
     * saves the drawable id under "fondo". Index 3, for example, shows backgrounds[4] (fondo_faro)
     * and sets backgroundIndex to 4.
     */
    public void changeBackground (int index) {
        switch (index) {
            case 0: backgroundLayout.setBackgroundResource(backgrounds[1]);
                backgroundLayout.startAnimation(backgroundAnimation);
                backgroundIndex = 1; break;
            case 1: backgroundLayout.setBackgroundResource(backgrounds[2]);
                backgroundLayout.startAnimation(backgroundAnimation);
                backgroundIndex = 2; break;
            case 2: backgroundLayout.setBackgroundResource(backgrounds[3]);
                backgroundLayout.startAnimation(backgroundAnimation);
                backgroundIndex = 3; break;
            case 3: backgroundLayout.setBackgroundResource(backgrounds[4]);
                backgroundLayout.startAnimation(backgroundAnimation);
                backgroundIndex = 4; break;
            case 4: backgroundLayout.setBackgroundResource(backgrounds[5]);
                backgroundLayout.startAnimation(backgroundAnimation);
                backgroundIndex = 5; break;
            case 5: backgroundLayout.setBackgroundResource(backgrounds[6]);
                backgroundLayout.startAnimation(backgroundAnimation);
                backgroundIndex = 6; break;
            case 6: backgroundLayout.setBackgroundResource(backgrounds[7]);
                backgroundLayout.startAnimation(backgroundAnimation);
                backgroundIndex = 7; break;
            case 7: backgroundLayout.setBackgroundResource(backgrounds[8]);
                backgroundLayout.startAnimation(backgroundAnimation);
                backgroundIndex = 8; break;
            case 8: backgroundLayout.setBackgroundResource(backgrounds[9]);
                backgroundLayout.startAnimation(backgroundAnimation);
                backgroundIndex = 9; break;
            case 9: backgroundLayout.setBackgroundResource(backgrounds[10]);
                backgroundLayout.startAnimation(backgroundAnimation);
                backgroundIndex = 10; break;
            case 10: backgroundLayout.setBackgroundResource(backgrounds[11]);
                backgroundLayout.startAnimation(backgroundAnimation);
                backgroundIndex = 11; break;
            case 11: backgroundLayout.setBackgroundResource(backgrounds[0]);
                backgroundLayout.startAnimation(backgroundAnimation);
                backgroundIndex = 0; break;
            // An index outside 0–11 changes nothing on screen, and the save below just stores the
            // wallpaper already shown.
            default:
        }
        SharedPreferences sharedPre =getApplicationContext().getSharedPreferences("LauncherPrefs",0);
        SharedPreferences.Editor editor = sharedPre.edit();
        // The drawable id is stored rather than the position; onCreate and onStart read it back,
        // and indexOfBackground turns it into a position.
        editor.putInt("fondo", backgrounds[backgroundIndex]);
        editor.apply();
    }

    /**
     * Binds views first, then registers receivers and the signal listener that draw into them, and
     * sets up the entry animations and button actions. On API 23 and up it asks for the contacts,
     * phone-state and call permissions together if any one of them is missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        backgroundLayout = (RelativeLayout)findViewById(R.id.layoutfondo);
        backgroundLayout.setSystemUiVisibility(8);

        TextView tvPrivacy = (TextView) findViewById(R.id.tvPrivacy);
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, 123);
            }
        }

        // Restores the last wallpaper position, so the first tap continues the cycle from the
        // saved image.
        savedBackgroundId = getSharedPreferences("LauncherPrefs", 0).getInt("fondo", R.drawable.fondo);
        backgroundIndex = indexOfBackground(savedBackgroundId);
        backgroundAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animfondo);

        context = this;
        activity = this;
        installedApps = LauncherUtils.getSavedGameNames(context);
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = formatter.format(date);
        // Loaded here and read again in onStart, which is where the daily stamp is compared and
        // refreshed.
        lastCheck = getApplicationContext().getSharedPreferences("LauncherPrefs", 0).getLong("ultimoCheckData", 0);
        Typeface fuente = Typeface.createFromAsset(getAssets(), "fonts/Dimbo_Regular.ttf");

        dayText = (TextView) findViewById(R.id.dia);
        dayText.setTypeface(fuente);

        monthYearText = (TextView) findViewById(R.id.mesanho);
        monthYearText.setTypeface(fuente);

        timeText = (TextView) findViewById(R.id.horasemanal);
        timeText.setTypeface(fuente);

        batteryIcon = (ImageView) findViewById(R.id.nivelbateria);
        coverageIcon = (ImageView) findViewById(R.id.nivelcobertura);
        wifiIcon = (ImageView) findViewById(R.id.nivelwifi);
        stateIcon = (ImageView) findViewById(R.id.estado);
        coverageText = (TextView) findViewById(R.id.tipocobert);
        coverageText.setTypeface(fuente);
        modeIcon = (ImageView) findViewById(R.id.modo);

        // Draws the clock straight away; otherwise the texts would stay empty until the first
        // TIME_TICK, which can take up to a minute.
        Calendar c = Calendar.getInstance();
        int horas = c.get(Calendar.HOUR_OF_DAY);
        int minutos = c.get(Calendar.MINUTE);
        String min = String.format("%02d:%02d", horas, minutos);
        timeText.setText(min);

        int dia = c.get(Calendar.DAY_OF_WEEK);
        dayText.setText(dayName(dia) + " " + c.get(Calendar.DAY_OF_MONTH));

        int mes = c.get(Calendar.MONTH);
        int ano = c.get(Calendar.YEAR);
        monthYearText.setText(monthName(mes) + " " + ano);

        // Draws Wi-Fi before registering; the broadcasts then keep the status icons current.
        updateWifiIcon();
        registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(ringerReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
        // Registering for the sticky battery broadcast delivers the current battery state right
        // away.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(airplaneReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        // TIME_TICK is only delivered to receivers registered in code, which is why this receiver
        // is registered here.
        registerReceiver(timeReceiver, filter);

        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        signalListener = new SignalListener(this);
        // Signal callbacks start now; onPause stops them and onResume restarts them.
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        callButton = (ImageView) findViewById(R.id.globollamar);
        gamesButton = (ImageView) findViewById(R.id.globojuegos);
        messagesButton = (ImageView) findViewById(R.id.globomensajes);
        // The games button gets its disabled image when no games are saved; onStart re-checks this
        // each time the screen comes back.
        if (installedApps==null || installedApps.size()<1)
            gamesButton.setImageResource(R.drawable.globo_juegosdesact);

        lockButton= (ImageView)findViewById(R.id.candado);

        // The three buttons pop in one after another, at 500, 1000 and 2000 ms.
        Animation animacion = AnimationUtils.loadAnimation(this, R.anim.overshoot);
        animacion.setStartOffset(500);
        callButton.startAnimation(animacion);
        Animation animacion2 = AnimationUtils.loadAnimation(this, R.anim.overshoot);
        animacion2.setStartOffset(1000);
        gamesButton.startAnimation(animacion2);
        Animation animacion3 = AnimationUtils.loadAnimation(this, R.anim.overshoot);
        animacion3.setStartOffset(2000);
        messagesButton.startAnimation(animacion3);

        // "KIDSPRO", in any letter case, opens LlamarActivity; any other value, including the
        // default "KIDSLITE", opens Llamar2Activity.
        callButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String version = getApplicationContext().getSharedPreferences("LauncherPrefs",0).getString("versionLauncher", "KIDSLITE");
                Intent i;
                if(version.equalsIgnoreCase("KIDSPRO")) i = new Intent(MainActivity.this, LlamarActivity.class);
                else i = new Intent(MainActivity.this, Llamar2Activity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // Both versions open an apps screen only when at least one game is saved; with none, a tap
        // does nothing.
        gamesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String version = getApplicationContext().getSharedPreferences("LauncherPrefs",0).getString("versionLauncher", "KIDSLITE");
                Intent i;
                if(version.equalsIgnoreCase("KIDSPRO")) {
                    if (installedApps != null && installedApps.size() > 0) {
                    i = new Intent(MainActivity.this, AppsActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                } else {
                    if (installedApps != null && installedApps.size() > 0) {
                        i = new Intent(MainActivity.this, Apps2Activity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }

                }


            }
        });

        messagesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens whichever app handles the messaging category, not a particular messaging
                // app.
                Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                sendIntent.addCategory(Intent.CATEGORY_APP_MESSAGING);
                startActivity(sendIntent);
            }
        });


        lockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While "primeravez" is true (its default), the lock button opens the language
                // dialog, which leads on to registration; after that it opens PasswordActivity.
                boolean finOferta = getApplicationContext().getSharedPreferences("LauncherPrefs",0).getBoolean("primeravez", true);
                Intent i;
                if(finOferta==true) showLanguageDialog(context, MainActivity.this);
                else {
                    i = new Intent(MainActivity.this, PasswordActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });
    }

    /**
     * Unregisters the four receivers that stay active across pause and resume; wifiReceiver's
     * registration is tied to onPause instead.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(timeReceiver);
        unregisterReceiver(airplaneReceiver);
        unregisterReceiver(ringerReceiver);
        unregisterReceiver(batteryReceiver);
    }

    /**
     * Stops signal callbacks and the Wi-Fi receiver while the screen isn't in front; onResume
     * restores both.
     */
    @Override
    protected void onPause() {
        super.onPause();
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(wifiReceiver);
    }

    /**
     * Replays the button animations and rebuilds every status icon from the current system state
     * instead of waiting for the next broadcast. It then re-subscribes the listener and receiver
     * and starts a Wi-Fi scan.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Animation animacion = AnimationUtils.loadAnimation(this, R.anim.overshoot);
        animacion.setStartOffset(200);
        callButton.startAnimation(animacion);
        Animation animacion2 = AnimationUtils.loadAnimation(this, R.anim.overshoot);
        animacion2.setStartOffset(1000);
        gamesButton.startAnimation(animacion2);
        Animation animacion3 = AnimationUtils.loadAnimation(this, R.anim.overshoot);
        animacion3.setStartOffset(2000);
        messagesButton.startAnimation(animacion3);

        boolean isEnabled= isAirplaneModeOn(this);
        // Airplane mode overrides everything else: no coverage, airplane icon and Wi-Fi level 0,
        // with no SIM or ringer lookup.
        if (isEnabled) {
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.sincobertura);
            coverageText.setVisibility(View.GONE);
            coverageIcon.setImageResource(R.drawable.coberoff);
            modeIcon.setVisibility(View.VISIBLE);
            modeIcon.setImageResource(R.drawable.modoavion);
            wifiIcon.setBackgroundResource(R.drawable.wifi_0);
        } else {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (ni.isConnectedOrConnecting()) updateWifiIcon();
            else wifiIcon.setBackgroundResource(R.drawable.wifi_0);
            // The SIM states and ringer handling here match SignalListener's, so the icons look
            // the same whichever of the two ran last.
            int status = telephonyManager.getSimState();
            switch (status) {
                case TelephonyManager.SIM_STATE_UNKNOWN:
                case TelephonyManager.SIM_STATE_ABSENT:
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                    stateIcon.setVisibility(View.VISIBLE);
                    coverageText.setVisibility(View.GONE);
                    coverageIcon.setImageResource(R.drawable.coberoff);
                    stateIcon.setImageResource(R.drawable.sincobertura);
                    modeIcon.setVisibility(View.GONE);
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int currentRingerMode = am.getRingerMode();
                    switch (currentRingerMode) {
                        case AudioManager.RINGER_MODE_SILENT:
                            modeIcon.setVisibility(View.VISIBLE);
                            modeIcon.setImageResource(R.drawable.ico_nosound);
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            modeIcon.setVisibility(View.VISIBLE);
                            modeIcon.setImageResource(R.drawable.ico_vibration);
                            break;
                        default:
                            modeIcon.setVisibility(View.GONE);
                            updateNetworkType(context);
                    }
                    break;
                default:
                    stateIcon.setVisibility(View.GONE);
                    coverageText.setVisibility(View.VISIBLE);
                    updateNetworkType(context);
                    coverageIcon.setImageResource(R.drawable.coberon);
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int ringerMode = audioManager.getRingerMode();
                    switch (ringerMode) {
                        case AudioManager.RINGER_MODE_SILENT:
                            modeIcon.setVisibility(View.VISIBLE);
                            modeIcon.setImageResource(R.drawable.ico_nosound);
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            modeIcon.setVisibility(View.VISIBLE);
                            modeIcon.setImageResource(R.drawable.ico_vibration);
                            break;
                        default:
                            modeIcon.setVisibility(View.GONE);
                            updateNetworkType(context);
                    }
            }
        }

        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        // The receiver listens for scan results and connectivity changes; startScan below makes a
        // scan-results broadcast follow.
        IntentFilter filtro = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiReceiver, filtro);
        IntentFilter conectividad = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiReceiver, conectividad);
        WifiManager wm=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wm.startScan(); }

    /**
     * On each return to the screen, reloads the wallpaper, game list and clock, checks for new
     * SMS, refreshes the daily stamp, and then chooses between the language dialog, the
     * registration dialog, or nothing.
     */
    @Override
    protected void onStart() {
        super.onStart();

        int fondoGuardado = getSharedPreferences("LauncherPrefs", 0).getInt("fondo", R.drawable.fondo);
        backgroundLayout.setBackgroundResource(fondoGuardado);

        installedApps = LauncherUtils.getSavedGameNames(context);
        if(installedApps != null && installedApps.size() >= 1) gamesButton.setImageResource(R.drawable.globo_juegosbtn);
        else gamesButton.setImageResource(R.drawable.globo_juegosdesact);

        Calendar c = Calendar.getInstance();
        int horas = c.get(Calendar.HOUR_OF_DAY);
        int minutos = c.get(Calendar.MINUTE);
        String min = String.format("%02d:%02d", horas, minutos);
        timeText.setText(min);

        int dia = c.get(Calendar.DAY_OF_WEEK);
        dayText.setText(dayName(dia) + " " + c.get(Calendar.DAY_OF_MONTH));

        int mes = c.get(Calendar.MONTH);
        int ano = c.get(Calendar.YEAR);
        monthYearText.setText(monthName(mes) + " " + ano);

        // The SMS check runs only once "smsprimero" is false. More inbox messages than the saved
        // count make the messages button blink, fewer lower the saved count, and an equal count
        // does nothing.
        boolean primerSMS = getApplicationContext().getSharedPreferences("LauncherPrefs",0).getBoolean("smsprimero", true);
        if (primerSMS==false) {
            long sms = countSmsInbox();
            long smsguardados = getApplicationContext().getSharedPreferences("LauncherPrefs",0).getLong("smss", 0);

            if (sms > smsguardados) {
                // A 500 ms fade with 5 reverse repeats runs 6 times (about 3 s). An even number of
                // runs ends back at full opacity.
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(500);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(5);
                anim.setRepeatMode(Animation.REVERSE);
                // The blink starts from the view's message queue rather than here, so it begins
                // after the work already queued on the main thread.
                messagesButton.post(new Runnable() { public void run() { messagesButton.startAnimation(anim); } });
            } else if (sms < smsguardados)
                getApplicationContext().getSharedPreferences("LauncherPrefs",0).edit().putLong("smss", sms).apply();
        }

        lastCheck = getApplicationContext().getSharedPreferences("LauncherPrefs", 0).getLong("ultimoCheckData", 0);
        // 86400000 ms is 24 hours. Once a day has passed since the stored stamp, the stamp moves
        // to now; nothing else happens in this block.
        if (lastCheck + 86400000 < System.currentTimeMillis()) {
            lastCheck = System.currentTimeMillis();
            getApplicationContext().getSharedPreferences("LauncherPrefs",0).edit().putLong("ultimoCheckData", lastCheck).apply();
        }

        // The version is set to "KIDSPRO" on every start, so from then on the call and games
        // buttons take the KIDSPRO route.
        getApplicationContext().getSharedPreferences("LauncherPrefs",0).edit().putString("versionLauncher", "KIDSPRO").apply();

        String telefCodigoAplicado = getApplicationContext().getSharedPreferences("LauncherPrefs", 0).getString("tl", "");
        String cuentaCodigoAplicado = getApplicationContext().getSharedPreferences("LauncherPrefs", 0).getString("accountlicencia", "");

        Date date;
        String currentDate;
        final SimpleDateFormat formatter;

        // Defaults to true, so a fresh install, or one where registration failed, takes the
        // language-dialog path.
        Boolean primerusoAplicacion = getApplicationContext().getSharedPreferences("LauncherPrefs",0).getBoolean("primeravez", true);

        // After first use, the bypass applies only when both the stored phone and the stored
        // account equal the demo values; if either differs, the account check runs. When it fails,
        // defaults are saved, the clock is redrawn and registration reopens.
        if (!primerusoAplicacion) {
            // The demo line and account skip the licence check.
            if (!telefCodigoAplicado.equals("+99999999999") || !cuentaCodigoAplicado.equals("demo@launcher.example"))
                if (!LauncherUtils.isAccountLicensed(getApplicationContext(), LauncherUtils.getGoogleAccountNames(getApplicationContext()))) {
                    date = Calendar.getInstance().getTime();
                    formatter = new SimpleDateFormat("yyyy-MM-dd");
                    currentDate = formatter.format(date);
                    getApplicationContext().getSharedPreferences("LauncherPrefs",0).edit()
                            .putString("versionLauncher", "KIDSPRO")
                            .putString("fechalauncher", currentDate)
                            .putString("tap", "TAP_KEY_PLACEHOLDER").apply();

                    Calendar c2 = Calendar.getInstance();
                    int horas2 = c2.get(Calendar.HOUR_OF_DAY);
                    int minutos2 = c2.get(Calendar.MINUTE);
                    String min2 = String.format("%02d:%02d", horas2, minutos2);
                    timeText.setText(min2);

                    int dia2 = c2.get(Calendar.DAY_OF_WEEK);
                    dayText.setText(dayName(dia2) + " " + c2.get(Calendar.DAY_OF_MONTH));

                    int mes2 = c2.get(Calendar.MONTH);
                    int ano2 = c2.get(Calendar.YEAR);
                    monthYearText.setText(monthName(mes2) + " " + ano2);
                    showRegistrationDialog(MainActivity.this);
                }
        }
        else showLanguageDialog(context, this);
    }

    /**
     * Each finger-up that reaches the activity moves to the next wallpaper. Returning true
     * consumes the gesture, so the activity also gets the later events of a touch it started.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_UP: {
                changeBackground(backgroundIndex);
            }
        }
        return true;
    }

    /**
     * When the window loses focus, it broadcasts ACTION_CLOSE_SYSTEM_DIALOGS to close system
     * dialogs and the notification shade. Any exception from the broadcast is printed and ignored.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("Focus debug", "Focus changed !");
        if(!hasFocus) {
            try {
                Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(closeDialog);
            } catch(Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * First registration step. A loading dialog shows on the main thread, the SOAP call runs in
     * the background, and the result either starts GcadTask or shows a failure and goes home after
     * 6 seconds.
     */
    public class LicenseTask extends AsyncTask<String, Void, Boolean> {
        Dialog dialog;
        Dialog dialogCargando;
        Context context;
        String telefono;
        String cuenta;
        String modelo;
        String i1;
        String i2;
        String rom;
        String version;
        String tap;
        String error;
        String respuesta;

        /**
         * The argument order is phone, account, model, first id, second id, OS release, launcher
         * version and tap key; registerLicense passes them in that order.
         */
        LicenseTask(Dialog d, String t, String c, String m, String id1, String id2, String r, String v, String ta) {
            context = d.getContext();
            telefono = t; cuenta = c; modelo = m; i1= id1; i2 =id2; rom=r; version=v; tap=ta;
            dialog = d;
        }

        /**
         * Runs on the main thread before doInBackground, so the loading dialog is up before the
         * network call starts.
         */
        @Override
        protected void onPreExecute() {dialogCargando = LauncherUtils.createMessageDialog(context, context.getResources().getString(R.string.registroaplicacion));}
        @Override
        protected Boolean doInBackground(String... params) {
            boolean registered = false;

            // The namespace, endpoint, SOAP action and method name come from string resources, so
            // they can be changed without touching this code.
            final String NAMESPACE = getResources().getString(R.string.namespace);
            final String URL = getResources().getString(R.string.urlsoap);
            final String SOAP_ACTION = getResources().getString(R.string.soapaction);
            final String METHOD_NAME = getResources().getString(R.string.check);
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // The property names are the keys the service reads. The OS release is sent as "va"
            // and the launcher version as "vl".
            request.addProperty("tl", telefono);
            request.addProperty("mg", cuenta);
            request.addProperty("mo", modelo);
            request.addProperty("i1", i1);
            request.addProperty("i2", i2);
            request.addProperty("va", rom);
            request.addProperty("vl", version);
            request.addProperty("Tap", tap);
            // A SOAP 1.2 envelope; dotNet tells ksoap2 to use the encoding that .NET web services
            // expect.
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope (SoapEnvelope.VER12);
            soapEnvelope.dotNet=true;
            soapEnvelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
                // Any reply at all counts as a transport success, and its text is judged in
                // onPostExecute. Transport errors and SOAP faults, which ksoap2 raises as
                // IOException, leave the result false.
                respuesta = soapEnvelope.getResponse().toString();
                registered=true;

            } catch (IOException e) {
                error = e.getMessage();
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                error = e.getMessage();
                e.printStackTrace();
            }
            return registered;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The loading dialog is closed before any outcome is shown.
            if (dialogCargando.isShowing()) dialogCargando.dismiss();
            int ms;
            String message;
            if (result) {
                // Replies starting with ERRx01, ERRx02 or ERRx03 count as a rejection, and all
                // three show the ERRx01 detail text.
                if (respuesta.trim().startsWith("ERRx01") || respuesta.trim().startsWith("ERRx02") || respuesta.trim().startsWith("ERRx03")) {
                    message = context.getResources().getString(R.string.registroNO);
                    ms = R.string.ERRx01;
                } else {
                    // Any other reply is taken as acceptance: the account is saved and GcadTask is
                    // started with every Google account name. The early return leaves the final
                    // message to that task.
                    getApplicationContext().getSharedPreferences("LauncherPrefs",0).edit().putString("accountlicencia", cuenta).putString("versionLauncher", "KIDSPRO").apply();

                    String tapdoblerr = getApplicationContext().getSharedPreferences("LauncherPrefs",0).getString("tap", "TAP_KEY_PLACEHOLDER");
                    String infoCuenta = LauncherUtils.getGoogleAccountNames(getApplicationContext());
                    new GcadTask(dialog, telefono, infoCuenta, modelo, tapdoblerr).execute();
                    return;
                }
            } else {
                // When the call fails, "primeravez" goes back to true, so the next onStart starts
                // the language and registration flow again.
                getApplicationContext().getSharedPreferences("LauncherPrefs",0).edit().putBoolean("primeravez", true).apply();
                message = context.getResources().getString(R.string.registroNO);
                ms = R.string.fallocomunicacion;
            }
            LauncherUtils.showImageTextMessage(context, message, R.drawable.registronook, context.getResources().getString(ms));
            // Shows the failure picture with its detail, then goes home after 6000 ms.
            LauncherUtils.goHomeAfterDelay(context, 6000);
        }

        // Fetches the licence expiry date and completes the registration.
        public class GcadTask extends AsyncTask<String, Void, Boolean> {
            /**
             * Same pattern as LicenseTask. Its own loading dialog, request fields and reply are
             * kept separate from the outer task's.
             */
            Dialog dialog;
            Dialog dialogCargando;
            Context context;
            String telefono;
            String infoCuenta;
            String modelo;
            String tap;
            String error;
            String respuesta;

            public GcadTask(Dialog d, String t, String info, String m, String ta) {
                context = d.getContext();
                telefono = t; infoCuenta = info; modelo = m; tap = ta;
                dialog = d;
            }

            @Override
            protected void onPreExecute() {dialogCargando = LauncherUtils.createMessageDialog(context, context.getResources().getString(R.string.registroaplicacion));}

            @Override
            protected Boolean doInBackground(String... params) {
                boolean registered = false;

                // Unlike LicenseTask, the namespace, method, endpoint and action here are fixed in
                // code rather than read from resources.
                SoapObject request = new SoapObject("http://license-service.example/", "GCad");
                request.addProperty("tl", telefono);
                request.addProperty("mgs", infoCuenta);
                request.addProperty("mo", modelo);
                request.addProperty("Tap", tap);
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope (SoapEnvelope.VER12);
                soapEnvelope.dotNet=true;
                soapEnvelope.setOutputSoapObject(request);
                try {
                    new HttpTransportSE("http://license-service.example/license.asmx")
                            .call("http://license-service.example/GCad", soapEnvelope);
                    // The reply is read as a primitive value; its text is stored below as the
                    // licence expiry under "fechacaducidadlauncher".
                    respuesta = ((SoapPrimitive) soapEnvelope.getResponse()).toString();
                    registered=true;
                } catch (IOException e) {
                    e.printStackTrace();
                    error = e.getMessage();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
                return registered;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (dialogCargando.isShowing()) dialogCargando.dismiss();
                String message;
                String detail;
                if (result) {
                    // On acceptance, the registration dialog is closed and "primeravez" is set to
                    // false along with the expiry, phone, account names and model, which ends the
                    // first-run flow on later starts.
                    if (!respuesta.trim().startsWith("ERRx01") && !respuesta.trim().startsWith("ERRx02") && !respuesta.trim().startsWith("ERRx03")) {
                        dialog.dismiss();
                        getApplicationContext().getSharedPreferences("LauncherPrefs",0).edit()
                                .putBoolean("primeravez", false)
                                .putString("versionLauncher", "KIDSPRO")
                                .putString("fechacaducidadlauncher", respuesta)
                                .putString("tl", telefono)
                                .putString("mgs", infoCuenta)
                                .putString("mo", modelo).apply();
                        // While "ajustesprimero" is true (its default), the success message is
                        // followed 2000 ms later by the setup hint. This task never changes that
                        // flag, so the hint appears on every successful registration until other
                        // code clears it.
                        if (getApplicationContext().getSharedPreferences("LauncherPrefs",0).getBoolean("ajustesprimero", true)) {
                            LauncherUtils.showImageMessage(context, context.getResources().getString(R.string.registroOK), R.drawable.registrook);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showFirstSetupDialog(GcadTask.this.context);
                                }
                            }, 2000);
                            return;
                        }
                        LauncherUtils.showImageMessage(context, context.getResources().getString(R.string.registroOK), R.drawable.registrook);
                        return;
                    }
                    // A rejection shows the ERRx01 detail, and "primeravez" is left as it was.
                    message = context.getResources().getString(R.string.registroNO);
                    detail = context.getResources().getString(R.string.ERRx01);
                } else {
                    // A failed call sets "primeravez" back to true so the registration flow runs
                    // again, then shows the communication-failure detail.
                    getApplicationContext().getSharedPreferences("LauncherPrefs",0).edit().putBoolean("primeravez", true).apply();
                    message = context.getResources().getString(R.string.registroNO);
                    detail = context.getResources().getString(R.string.fallocomunicacion);
                }
                LauncherUtils.showImageTextMessage(context, message, R.drawable.registronook, detail);
                // Both failure paths end by going home after 6000 ms, giving the message time to
                // be read.
                LauncherUtils.goHomeAfterDelay(context, 6000);
            }
        }
    }

}
