/*
 * Password gate in front of SettingsActivity. Typed text is compared with "desbloqueo" in
 * LauncherPrefs, which is "1234" when unset. On a match the screen clears "ajustesprimero", shows
 * a confirmation, and two seconds later opens settings and finishes. A setup hint is shown on
 * first use. onCreate decides on the hint from the flag alone, while onStart also keeps the hint
 * shown until the password differs from "1234".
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

public class PasswordActivity extends Activity {
	
	ImageView balloonImage;
	TextView passTitle;
	TextView setupHint;
	EditText passwordInput;
	Button acceptButton;
	LinearLayout rootLayout;	
	
	Context context;
	
	/**
	 * Created with the activity on the main thread, so the delayed navigation below runs on the UI
	 * thread.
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
		
		this.setupHint.setVisibility( View.VISIBLE );
		
		// Pequeña ayuda para los ajustes si es la primera vez
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(
			    "LauncherPrefs", Context.MODE_PRIVATE);
				
		// "ajustesprimero" stays true until the first correct password, so before that the hint is
		// shown.
		if ( prefs.getBoolean("ajustesprimero", true) ) {
			
			this.setupHint.setText( R.string.ajusteprimeravez2 );
			this.setupHint.setVisibility( View.VISIBLE );			
			
		} else {
			
			this.setupHint.setVisibility( View.GONE );
			
		}
		
		// A tap hides the hint only until the next onStart, which evaluates it again.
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
				
				// An unset password is "1234", as in onStart.
				String pass = prefs.getString("desbloqueo", "1234");
		    		    	
		    	// Text that is empty or only spaces gets the "no password" prompt and is never
		    	// compared.
		    	if ( password == null || password.trim().equalsIgnoreCase("") ) {	    		
		    		
		    		LauncherUtils.showImageTextMessageWithDuration( context, getResources().getString( R.string.nopass ), R.drawable.passvacia, getResources().getString( R.string.intropass ), 2000);
		    				    		
		    	} else if ( !pass.trim().equals(password) ) {
		    		
		    		// This branch runs when the stored password, trimmed, differs from the typed
		    		// text. The typed text is compared untrimmed and case-sensitively, so stored
		    		// "1234" with typed "1234 " lands here.
		    		LauncherUtils.showTimedMessageWithDuration( context, getResources().getString( R.string.passincorrecto ), R.drawable.passincorrecta, 2000);
		    		
		    	} else {
		    		
		    		prefs = getApplicationContext().getSharedPreferences(
		    			    "LauncherPrefs", Context.MODE_PRIVATE);
		    		
		    		// commit writes synchronously, so the cleared flag is saved before the
		    		// activity moves on.
		    		prefs.edit().putBoolean( "ajustesprimero", false ).commit();
		    		
		    		LauncherUtils.showTimedMessageWithDuration( context, getResources().getString( R.string.passcorrecta ), R.drawable.passcorrecta, 2000);
		    		
					// The 2000 ms delay matches the confirmation message, so settings opens after
					// the message has been shown.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							Intent i = new Intent( PasswordActivity.this, SettingsActivity.class );
							startActivity(i);	
							PasswordActivity.this.finish();
								    						
						}
					}, 2000);
					
		    		
		    		
		    	}
		    	
		    }

		  });
		
	}
	
	/**
	 * Shows the hint while it is the first time or while the password is still "1234". For
	 * example, a cleared flag with password "1234" still shows ajusteprimeravez2.
	 */
	@Override
	protected void onStart() {
		super.onStart();
				
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(
			    "LauncherPrefs", Context.MODE_PRIVATE);
		
		String pass = prefs.getString("desbloqueo", "1234");
		
		// Visibilidad de la ayuda de contrasena
		if ( (!prefs.getBoolean("ajustesprimero", true)) && !pass.trim().equalsIgnoreCase("1234") ) {
			this.setupHint.setVisibility( View.GONE );
		} else {
			this.setupHint.setText( R.string.ajusteprimeravez2 );
			this.setupHint.setVisibility( View.VISIBLE );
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
