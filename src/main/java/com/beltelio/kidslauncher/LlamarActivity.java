/*
 * Shows a full-screen panel of four favourite-contact buttons that each dial a number stored in
 * the "LauncherPrefs" shared preferences. onCreate looks up the views, applies one asset font, and
 * enables or disables each slot according to whether its stored number is empty. It then attaches
 * four click listeners that differ only in the number they capture. Each click first requires
 * isSimReady to be true and the "appcall" preference to name an installed package, and then sends
 * ACTION_CALL to that package. onStart applies the stored background, and losing window focus
 * broadcasts a request to close system dialogs.
 */
package com.beltelio.kidslauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

public class LlamarActivity extends Activity {

    Button fav1Button, fav2Button, fav3Button, fav4Button;
    LinearLayout backgroundLayout;
    Context context;

    /**
     * Returns true for SIM_STATE_READY alone; every other state, listed or caught by default,
     * returns false, so dialling is refused unless the SIM is usable.
     */
    public static boolean isSimReady(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getSimState()) {
            case TelephonyManager.SIM_STATE_READY:
                return true;
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
            case TelephonyManager.SIM_STATE_UNKNOWN:
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
            default:
                return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since Android rejects window feature requests after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_llamar);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        backgroundLayout = (LinearLayout) findViewById(R.id.layoutfondo);

        context = this;

        fav1Button = (Button) findViewById(R.id.fav1);
        fav2Button = (Button) findViewById(R.id.fav2);
        fav3Button = (Button) findViewById(R.id.fav3);
        fav4Button = (Button) findViewById(R.id.fav4);

        String myFontPath = "fonts/Dimbo_Regular.ttf";
        // The font is created once and shared by the four buttons; a missing asset path makes
        // creation fail.
        Typeface myFont = Typeface.createFromAsset(this.getAssets(), myFontPath);
        fav1Button.setTypeface(myFont);
        fav2Button.setTypeface(myFont);
        fav3Button.setTypeface(myFont);
        fav4Button.setTypeface(myFont);

        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("LauncherPrefs", Activity.MODE_PRIVATE);
        // Labels default to R.string.fav1 through R.string.fav4 when nothing custom is saved,
        // while numbers default to "" and so mark the slot as empty below.
        final String txtFav1 = prefs.getString("fav1txt",this.getApplicationContext().getResources().getString(R.string.fav1));
        final String txtFav2 = prefs.getString("fav2txt",this.getApplicationContext().getResources().getString(R.string.fav2));
        final String txtFav3 = prefs.getString("fav3txt",this.getApplicationContext().getResources().getString(R.string.fav3));
        final String txtFav4 = prefs.getString("fav4txt",this.getApplicationContext().getResources().getString(R.string.fav4));
        final String fav1Phone = prefs.getString("fav1tlf", "");
        final String fav2Phone = prefs.getString("fav2tlf", "");
        final String fav3Phone = prefs.getString("fav3tlf", "");
        final String fav4Phone = prefs.getString("fav4tlf", "");

        // Each of the four blocks follows one rule. An empty number disables the button and shows
        // the "off" drawable with the layout's text. Any other value enables it, shows the saved
        // label and uses the slot's drawable: verdebtn, naranjabtn, azulbtn and rosabtn for slots
        // 1 to 4.
        if (fav1Phone.equalsIgnoreCase("")) {
            fav1Button.setEnabled(false);
            fav1Button.setBackgroundResource(R.drawable.off);
        } else {
            fav1Button.setEnabled(true);
            fav1Button.setText(txtFav1);
            fav1Button.setBackgroundResource(R.drawable.verdebtn);
        }

        if (fav2Phone.equalsIgnoreCase("")) {
            fav2Button.setEnabled(false);
            fav2Button.setBackgroundResource(R.drawable.off);
        } else {
            fav2Button.setEnabled(true);
            fav2Button.setText(txtFav2);
            fav2Button.setBackgroundResource(R.drawable.naranjabtn);
        }

        if (fav3Phone.equalsIgnoreCase("")) {
            fav3Button.setEnabled(false);
            fav3Button.setBackgroundResource(R.drawable.off);
        } else {
            fav3Button.setEnabled(true);
            fav3Button.setText(txtFav3);
            fav3Button.setBackgroundResource(R.drawable.azulbtn);
        }

        if (fav4Phone.equalsIgnoreCase("")) {
            fav4Button.setEnabled(false);
            fav4Button.setBackgroundResource(R.drawable.off);
        } else {
            fav4Button.setEnabled(true);
            fav4Button.setText(txtFav4);
            fav4Button.setBackgroundResource(R.drawable.rosabtn);
        }

        // The four listeners repeat the same checks and differ only in the captured number, so a
        // change to the dialling rules has to be made in all of them.
        fav1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The SIM is tested before the call app, so with no ready SIM the user sees
                // R.string.noredmovil even when no app is configured.
                if (isSimReady(v.getContext())) {
                    // The preference is reread on every click, so choosing a call app elsewhere
                    // takes effect without recreating this screen; trim turns a value such as " "
                    // into "".
                    String appcall = getApplicationContext().getSharedPreferences("LauncherPrefs", MODE_PRIVATE).getString("appcall", "").trim();
                    // An empty package name, or one that LauncherUtils.isPackageInstalled rejects,
                    // shows R.string.noappindicadasettings with R.drawable.nocalls for 2000 ms
                    // instead of dialling.
                    if (appcall == null || appcall.equalsIgnoreCase("") || !LauncherUtils.isPackageInstalled(appcall, v.getContext())) {
                        LauncherUtils.showTimedMessageWithDuration(v.getContext(), getResources().getString(R.string.noappindicadasettings), R.drawable.nocalls, 2000);
                    } else {
                        // The URI is "tel:" plus the raw stored text, for example "123" gives
                        // "tel:123". ACTION_CALL places the call directly, and setPackage keeps
                        // any other dialler from handling it.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + fav1Phone));
                        intent.setPackage(appcall);
                        startActivity(intent);
                    }
                } else {
                    LauncherUtils.showTimedMessageWithDuration(v.getContext(), getResources().getString(R.string.noredmovil), R.drawable.nosim, 2000);
                }
            }
        });
        // Slot 2 repeats slot 1's checks, but dials fav2Phone.
        fav2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (isSimReady(v.getContext())) {
                    String appcall = getApplicationContext().getSharedPreferences("LauncherPrefs", MODE_PRIVATE).getString("appcall", "").trim();
                    if (appcall == null || appcall.equalsIgnoreCase("") || !LauncherUtils.isPackageInstalled(appcall, v.getContext())) {
                        LauncherUtils.showTimedMessageWithDuration(v.getContext(), getResources().getString(R.string.noappindicadasettings), R.drawable.nocalls, 2000);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + fav2Phone));
                        intent.setPackage(appcall);
                        startActivity(intent);
                    }
                } else {
                    LauncherUtils.showTimedMessageWithDuration(v.getContext(), getResources().getString(R.string.noredmovil), R.drawable.nosim, 2000);
                }
            }
        });
        // Slot 3 repeats the same checks, but dials fav3Phone.
        fav3Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (isSimReady(v.getContext())) {
                    String appcall = getApplicationContext().getSharedPreferences("LauncherPrefs", MODE_PRIVATE).getString("appcall", "").trim();
                    if (appcall == null || appcall.equalsIgnoreCase("") || !LauncherUtils.isPackageInstalled(appcall, v.getContext())) {
                        LauncherUtils.showTimedMessageWithDuration(v.getContext(), getResources().getString(R.string.noappindicadasettings), R.drawable.nocalls, 2000);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + fav3Phone));
                        intent.setPackage(appcall);
                        startActivity(intent);
                    }
                } else {
                    LauncherUtils.showTimedMessageWithDuration(v.getContext(), getResources().getString(R.string.noredmovil), R.drawable.nosim, 2000);
                }
            }
        });

        // Slot 4 repeats the same checks, but dials fav4Phone. Because the number was captured in
        // onCreate, an edit made while this activity lives is not seen until it is recreated.
        fav4Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (isSimReady(v.getContext())) {
                    String appcall = getApplicationContext().getSharedPreferences("LauncherPrefs", MODE_PRIVATE).getString("appcall", "").trim();
                    if (appcall == null || appcall.equalsIgnoreCase("") || !LauncherUtils.isPackageInstalled(appcall, v.getContext())) {
                        LauncherUtils.showTimedMessageWithDuration(v.getContext(), getResources().getString(R.string.noappindicadasettings), R.drawable.nocalls, 2000);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + fav4Phone));
                        intent.setPackage(appcall);
                        startActivity(intent);
                    }
                } else {
                    LauncherUtils.showTimedMessageWithDuration(v.getContext(), getResources().getString(R.string.noredmovil), R.drawable.nosim, 2000);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Change background
        SharedPreferences prefs = getSharedPreferences("LauncherPrefs", MODE_PRIVATE);
        // Read in onStart so a background picked in another screen shows on return; the stored
        // value is a drawable resource id, with R.drawable.fondo when none is saved.
        int fondoId = prefs.getInt("fondo", R.drawable.fondo);
        backgroundLayout.setBackgroundResource(fondoId);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("Focus debug", "Focus changed !");

        // The window loses focus for any overlay or newly started activity, and each time the
        // ACTION_CLOSE_SYSTEM_DIALOGS broadcast asks the system to dismiss its open dialogs.
        if (!hasFocus) {
            Log.d("Focus debug", "Lost focus !");
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
    }

}
