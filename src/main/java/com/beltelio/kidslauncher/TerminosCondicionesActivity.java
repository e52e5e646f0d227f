/*
 * Shows the terms text in a scrollable TextView, with a back button that closes the screen.
 */
package com.beltelio.kidslauncher;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class TerminosCondicionesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but before setContentView, since window features must be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_terminos_condiciones);
		
		Button buttonVolver = (Button) findViewById(R.id.volver);
		TextView textCondiciones = (TextView) findViewById(R.id.txtCondiciones);
		// Lets the TextView scroll its own text without a ScrollView.
		textCondiciones.setMovementMethod(new ScrollingMovementMethod());

		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Dimbo_Regular.ttf");

		buttonVolver.setTypeface(myTypeface);

		buttonVolver.setOnClickListener(new View.OnClickListener() {
			
		    @Override
		    public void onClick(View v) {
		    	// finish closes this screen and returns to whichever screen opened it.
		    	finish();       
		    }
		});
		
	}
}
