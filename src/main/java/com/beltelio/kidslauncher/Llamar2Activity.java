/*
 * Shows a full-screen panel of four favourite-contact buttons whose labels and phone numbers come
 * from the "LauncherPrefs" shared preferences. onCreate looks up the views, gives every button the
 * same asset font and styles each slot by whether its stored number is empty. onStart then applies
 * the stored background each time the screen becomes visible. Only the first button can place a
 * call, and only when isSimReady reports a ready SIM and the "appcall" preference names an
 * installed package; the other three buttons open PasswordtoBuyActivity.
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
import android.widget.RelativeLayout;

public class Llamar2Activity extends Activity {

    Button fav1Button, fav2Button, fav3Button, fav4Button;
    LinearLayout backgroundLayout;
    RelativeLayout fav1Layout, fav2Layout, fav3Layout, fav4Layout;
    Context context;

    /**
     * Only SIM_STATE_READY yields true; the listed absent, locked and unknown states, and any
     * other state through default, all yield false.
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
        // requestWindowFeature has to run before setContentView, because Android throws once
        // window content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_llamar2);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        backgroundLayout = (LinearLayout) findViewById(R.id.layoutfondo);

        context = this;

        fav1Layout = (RelativeLayout) findViewById(R.id.fav1r);
        fav2Layout = (RelativeLayout) findViewById(R.id.fav2r);
        fav3Layout = (RelativeLayout) findViewById(R.id.fav3r);
        fav4Layout = (RelativeLayout) findViewById(R.id.fav4r);

        fav1Button = (Button) findViewById(R.id.fav1);
        fav2Button = (Button) findViewById(R.id.fav2);
        fav3Button = (Button) findViewById(R.id.fav3);
        fav4Button = (Button) findViewById(R.id.fav4);

        String myFontPath = "fonts/Dimbo_Regular.ttf";
        // One Typeface is loaded and shared by all four buttons; the path must exist under the
        // APK's assets folder or creation fails.
        Typeface myFont = Typeface.createFromAsset(this.getAssets(), myFontPath);
        fav1Button.setTypeface(myFont);
        fav2Button.setTypeface(myFont);
        fav3Button.setTypeface(myFont);
        fav4Button.setTypeface(myFont);

        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("LauncherPrefs", Activity.MODE_PRIVATE);
        // Labels fall back to the string resources when no custom text is saved, while numbers
        // fall back to "", which the checks below treat as an empty slot.
        final String txtFav1 = prefs.getString("fav1txt",this.getApplicationContext().getResources().getString(R.string.fav1));
        final String txtFav2 = prefs.getString("fav2txt",this.getApplicationContext().getResources().getString(R.string.fav2));
        final String txtFav3 = prefs.getString("fav3txt",this.getApplicationContext().getResources().getString(R.string.fav3));
        final String txtFav4 = prefs.getString("fav4txt",this.getApplicationContext().getResources().getString(R.string.fav4));
        final String fav1Phone = prefs.getString("fav1tlf", "");
        final String fav2Phone = prefs.getString("fav2tlf", "");
        final String fav3Phone = prefs.getString("fav3tlf", "");
        final String fav4Phone = prefs.getString("fav4tlf", "");

        // An empty slot keeps the layout's own text and gets the "off" drawable, and slot 1 is
        // also disabled; for slots 2 to 4 only the background changes, and their click handlers
        // below ignore the number.
        if (fav1Phone != null && fav1Phone.equalsIgnoreCase("")) {
            fav1Button.setEnabled(false);
            fav1Button.setBackgroundResource(R.drawable.off);
        } else {
            // A stored number enables the button and shows the saved label over the slot's own
            // drawable.
            fav1Button.setEnabled(true);
            fav1Button.setText(txtFav1);
            fav1Button.setBackgroundResource(R.drawable.verdebtn);
        }

        if (fav2Phone != null && fav2Phone.equalsIgnoreCase("")) {
            fav2Button.setBackgroundResource(R.drawable.off);
        } else {
            fav2Button.setEnabled(true);
            fav2Button.setText(txtFav2);
            fav2Button.setBackgroundResource(R.drawable.naranjabtn);
        }

        if (fav3Phone != null && fav3Phone.equalsIgnoreCase("")) {
            fav3Button.setBackgroundResource(R.drawable.off);
        } else {
            fav3Button.setEnabled(true);
            fav3Button.setText(txtFav3);
            fav3Button.setBackgroundResource(R.drawable.azulbtn);
        }

        if (fav4Phone != null && fav4Phone.equalsIgnoreCase("")) {
            fav4Button.setBackgroundResource(R.drawable.off);
        } else {
            fav4Button.setEnabled(true);
            fav4Button.setText(txtFav4);
            fav4Button.setBackgroundResource(R.drawable.rosabtn);
        }

        fav1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The SIM and the call app are checked on each click rather than in onCreate, so a
                // SIM inserted or an app installed later is picked up without recreating the
                // screen.
                if (isSimReady(v.getContext())) {
                    // trim turns a whitespace-only value such as "  " into "", which then counts
                    // as no call app being chosen.
                    String appcall = getApplicationContext().getSharedPreferences("LauncherPrefs", MODE_PRIVATE).getString("appcall", "").trim();
                    // A missing or uninstalled call app shows R.string.noappindicadasettings with
                    // R.drawable.nocalls for 2000 ms; a SIM that is not ready shows
                    // R.string.noredmovil with R.drawable.nosim instead.
                    if (appcall.equalsIgnoreCase("") || !LauncherUtils.isPackageInstalled(appcall, v.getContext())) {
                        LauncherUtils.showTimedMessageWithDuration(v.getContext(), getResources().getString(R.string.noappindicadasettings), R.drawable.nocalls, 2000);
                    } else {
                        // ACTION_CALL starts the call without a dial-pad confirmation, and
                        // setPackage limits resolution to the chosen app. fav1Phone was captured
                        // in onCreate, so a number edited later takes effect only after the
                        // activity is recreated.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + fav1Phone));
                        intent.setPackage(appcall);
                        startActivity(intent);
                    }
                } else {
                    LauncherUtils.showTimedMessageWithDuration(v.getContext(), getResources().getString(R.string.noredmovil), R.drawable.nosim, 2000);
                }
            }
        });

        // Slots 2, 3 and 4 all start PasswordtoBuyActivity, and no slot or number is passed in the
        // intent.
        fav4Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Llamar2Activity.this, PasswordtoBuyActivity.class);
                startActivity(i);
            }
        });
        fav2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Llamar2Activity.this, PasswordtoBuyActivity.class);
                startActivity(i);
            }
        });
        fav3Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Llamar2Activity.this, PasswordtoBuyActivity.class);
                startActivity(i);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Change background
        SharedPreferences prefs = getSharedPreferences("LauncherPrefs", MODE_PRIVATE);
        // The background is read in onStart rather than onCreate, so a background chosen elsewhere
        // appears when the user comes back to this screen. The stored value is a drawable resource
        // id, with R.drawable.fondo as the default.
        int fondoId = prefs.getInt("fondo", R.drawable.fondo);
        backgroundLayout.setBackgroundResource(fondoId);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("Focus debug", "Focus changed !");

        // The close-dialogs broadcast is sent on every loss of focus, including when this screen
        // itself starts another activity.
        if (!hasFocus) {
            Log.d("Focus debug", "Lost focus !");
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
    }
}
