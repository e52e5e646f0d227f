/*
 * Shows the saved game items from LauncherUtils in a sorted grid through RestrictedAppGridAdapter,
 * over a background chosen in preferences. Only the first item in sorted order launches its
 * package; tapping any other item opens PasswordtoBuyActivity. When the window loses focus, the
 * activity broadcasts a request to close system dialogs.
 */
package com.beltelio.kidslauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;

public class Apps2Activity extends Activity {
	
	GridView grid;
	ArrayList <AppInfo> apps;
	RelativeLayout backgroundLayout;
	Context context;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_apps2);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.context=this;
        backgroundLayout = (RelativeLayout)findViewById(R.id.layoutfondo);
        
        // This empty list is replaced right away by the saved items a few lines below.
        apps=new ArrayList<AppInfo>();
		grid=(GridView)findViewById(R.id.grid);
		
		apps = LauncherUtils.getSavedGameItems(context);
		
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.alpha);
		grid.startAnimation(anim);
		// Sorting uses AppInfo's natural order and happens before the adapter is built, because
		// click positions index into this same list.
		Collections.sort(apps);
		RestrictedAppGridAdapter adapter = new RestrictedAppGridAdapter(context, apps);
		grid.setAdapter(adapter);
		
		grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final Intent i;
				// Position 0 launches its app directly. Every later position, for example 3, opens
				// PasswordtoBuyActivity instead.
				if (position >= 1) {
					i = new Intent(Apps2Activity.this, PasswordtoBuyActivity.class);
				}
				else {
					// getLaunchIntentForPackage returns null for a package with no launcher
					// activity, and then nothing is started.
					i = getPackageManager().getLaunchIntentForPackage((apps.get(position)).getPackageName());
				}
				if (i != null) startActivity(i);
				
			}
		 });
        
    }
	
	@Override
    protected void onStart() {
        super.onStart();
        
        SharedPreferences pref = getSharedPreferences("LauncherPrefs", MODE_PRIVATE);
    	// "fondo" holds a drawable resource id, with R.drawable.fondo as the default. Reading it
    	// in onStart makes a background changed elsewhere show on return.
    	Integer picture = pref.getInt("fondo", R.drawable.fondo);
    	backgroundLayout.setBackgroundResource(picture);
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d("Focus debug", "Focus changed !");
		// When focus is lost, for example to the notification shade, system dialogs are asked to
		// close.
		if(!hasFocus) {
			Log.d("Focus debug", "Lost focus !");
			Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(closeDialog);
		}
	}
    	
}
