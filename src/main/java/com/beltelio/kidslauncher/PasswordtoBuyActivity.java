/*
 * Password gate in front of BillingActivity, reached from MensajesActivity when the launcher
 * version is not KIDSPRO. It reuses the same layout as the settings gate and checks the typed text
 * against "desbloqueo" in LauncherPrefs. On a match it clears "ajustesprimero", shows a 1000 ms
 * confirmation, and then opens billing and finishes. In onStart the setup hint depends only on
 * "ajustesprimero".
 */
package com.beltelio.kidslauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PasswordtoBuyActivity extends Activity {
	
	ImageView balloonImage;
	TextView passTitle;
	TextView setupHint;
	EditText passwordInput;
	Button acceptButton;
	LinearLayout rootLayout;	
	
	Context context;
	
	/**
	 * Created on the main thread at construction, so the posted navigation runs on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		rootLayout = (LinearLayout) findViewById(R.id.layoutfondo);		
                
		context = this;
		
		balloonImage = (ImageView) findViewById(R.id.globocontrol);
		passTitle = (TextView) findViewById(R.id.txtpass);
		setupHint = (TextView) findViewById(R.id.txtcontrasenha);
		passwordInput = (EditText) findViewById(R.id.pass);
		acceptButton = (Button) findViewById(R.id.aceptar);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Dimbo_Regular.ttf");
		
		passTitle.setTypeface(font);
		passwordInput.setTypeface(font);	
		acceptButton.setTypeface(font);
		setupHint.setTypeface(font);
		
		passTitle.setText( R.string.password );
		passwordInput.requestFocus();
		
		// A tap hides the hint until the next onStart.
		setupHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				setupHint.setVisibility( View.GONE );
				
			}			
			
		});
		
		acceptButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	
		    	String password = passwordInput.getText().toString();
		    	
				SharedPreferences prefs = getApplicationContext().getSharedPreferences(
					    "LauncherPrefs", Context.MODE_PRIVATE);
				
				// An empty default means that, with no password stored, no input can pass. Blank
				// input is caught first, and any other text fails the check: stored nothing and
				// typed "x" compares "" with "x".
				String pass = prefs.getString("desbloqueo", "");
		    		    	
		    	if ( password == null || password.trim().equalsIgnoreCase("") ) {	    		
		    		
		    		LauncherUtils.showImageTextMessageWithDuration( context, getResources().getString( R.string.nopass ), R.drawable.passvacia, getResources().getString( R.string.intropass ), 2000);
		    				    		
		    	} else if ( !pass.trim().equals(password) ) {
		    		
		    		LauncherUtils.showTimedMessageWithDuration( context, getResources().getString( R.string.passincorrecto ), R.drawable.passincorrecta, 2000);
		    		
		    	} else {
		    		
		    		prefs = getApplicationContext().getSharedPreferences(
		    			    "LauncherPrefs", Context.MODE_PRIVATE);
		    		
		    		// Clearing this shared flag also hides the first-time hint in PasswordActivity
		    		// from then on.
		    		prefs.edit().putBoolean( "ajustesprimero", false ).commit();
		    		
		    		LauncherUtils.showTimedMessageWithDuration( context, getResources().getString( R.string.passcorrecta ), R.drawable.passcorrecta, 1000);
		    		
					// This delay matches the 1000 ms confirmation before billing opens.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							Intent i = new Intent( PasswordtoBuyActivity.this, BillingActivity.class );
							startActivity(i);
							PasswordtoBuyActivity.this.finish();
								    						
						}
					}, 1000);
					
		    		
		    		
		    	}
		    	
		    }

		  });
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
				
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(
			    "LauncherPrefs", Context.MODE_PRIVATE);
		
		// Visibilidad de la ayuda de contrasena
		if ( (prefs.getBoolean("ajustesprimero", true)) ) {
			// Shown only while "ajustesprimero" is still true.
			this.setupHint.setText( R.string.ajusteprimeravez2 );
			this.setupHint.setVisibility( View.VISIBLE );
		} else {
			this.setupHint.setVisibility( View.GONE );
		}
		
		
		// Establecer fondo de la aplicacion		
	    prefs = getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
	    int idFondo = prefs.getInt("fondo", R.drawable.fondo);
	    rootLayout.setBackgroundResource( idFondo );
		
	}

	/**
	 * On focus loss ACTION_CLOSE_SYSTEM_DIALOGS is broadcast so that system dialogs are dismissed
	 * over this screen.
	 */
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Log.d("Focus debug", "Focus changed !");

        if(!hasFocus) {
           Log.d("Focus debug", "Lost focus !");

            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
	}
	
		
}
