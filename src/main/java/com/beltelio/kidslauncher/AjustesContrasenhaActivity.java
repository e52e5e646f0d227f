/*
 * Changes the unlock password kept under "desbloqueo" in "LauncherPrefs". The user types a new
 * password and a confirmation. On accept, both are trimmed and checked in order: neither may be
 * empty, the new one needs at least four characters, and both must match. Each failed check shows
 * a toast, paints the offending fields red and stops. Focusing a field again resets its background
 * to transparent.
 */
package com.beltelio.kidslauncher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class AjustesContrasenhaActivity extends Activity{
	TextView firstLabel;
	TextView secondLabel;
	Button acceptButton;
	Context context; 
	
	EditText newPassField;
	EditText confirmPassField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ajustes_contrasenha);
		context = this;
		acceptButton = (Button) findViewById(R.id.aceptarboton);
		firstLabel = (TextView) findViewById(R.id.txt1);
		secondLabel = (TextView) findViewById(R.id.txt2);
		newPassField = (EditText) findViewById(R.id.nuevapass);
		confirmPassField = (EditText) findViewById(R.id.confpass);
		
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Dimbo_Regular.ttf");
		firstLabel.setTypeface(font);
		secondLabel.setTypeface(font);
		acceptButton.setTypeface(font);
		
		// Clears the red error background once the field gains or loses focus. The change is
		// posted to the view's queue, so it runs after the focus change has been handled.
		newPassField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				newPassField.post(new Runnable() {
					
					@Override
					public void run() {
						newPassField.setBackgroundColor(Color.TRANSPARENT);
						
					}
				});
				
			}
		});
		
		confirmPassField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				confirmPassField.post(new Runnable() {
					
					@Override
					public void run() {
						confirmPassField.setBackgroundColor(Color.TRANSPARENT);
						
					}
				});
				
			}
		});
		
		acceptButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming makes "  abcd " count as "abcd"; that trimmed value is what gets
				// stored.
				String newPass = newPassField.getText().toString().trim();
				String confPass = confirmPassField.getText().toString().trim();
				// If either field is blank, only the blank ones turn red and a single toast is
				// shown.
				if(newPass.equalsIgnoreCase("") || confPass.equalsIgnoreCase("")){
					if(newPass.equalsIgnoreCase("")) {
						newPassField.setBackgroundResource(R.color.rojo);
					}
					if(confPass.equalsIgnoreCase("")) {
						confirmPassField.setBackgroundResource(R.color.rojo);
					}
					Toast.makeText(v.getContext(), v.getResources().getString(R.string.faltandatospass), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Length is checked on the trimmed value: "abc" (3) is rejected and "abcd" (4)
				// passes.
				if(newPass.length() < 4){
					Toast.makeText(v.getContext(), v.getResources().getString(R.string.mincuatrocaracteres), Toast.LENGTH_SHORT).show();
					newPassField.setBackgroundResource(R.color.rojo);
					return;
				}
				
				// Comparison is case-sensitive, so "Abcd" and "abcd" do not match.
				if(!newPass.equals(confPass)){
					Toast.makeText(v.getContext(), v.getResources().getString(R.string.nocoincidenpass), Toast.LENGTH_SHORT).show();
					newPassField.setBackgroundResource(R.color.rojo);
					confirmPassField.setBackgroundResource(R.color.rojo);
					return;
				}
				
				// commit() writes the new password synchronously, then finish() closes the screen
				// after the confirmation toast.
				if(newPass.equals(confPass)){
					Toast.makeText(v.getContext(), v.getResources().getString(R.string.cambiopassconfirmado), Toast.LENGTH_LONG).show();
					getApplicationContext().getSharedPreferences("LauncherPrefs",Context.MODE_PRIVATE).
		    		edit().putString("desbloqueo",newPass).commit();
					finish();
				}else{
					Toast.makeText(v.getContext(), v.getResources().getString(R.string.errorpass), Toast.LENGTH_SHORT).show();
					newPassField.setBackgroundResource(R.color.rojo);
					confirmPassField.setBackgroundResource(R.color.rojo);
				}
			}
		});
	}
}
