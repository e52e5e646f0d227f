/*
 * Shows the saved game items from LauncherUtils in a sorted grid through AppGridAdapter, over the
 * background chosen in preferences. Tapping any item launches that item's package. When the window
 * loses focus, the activity broadcasts a request to close system dialogs.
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

/*Clase con el activity principal de apps*/
public class AppsActivity extends Activity {
	
	GridView grid;
	ArrayList <AppInfo> apps;
	RelativeLayout backgroundLayout;
	Context context;
	Intent statusBarIntent;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_apps);
        statusBarIntent = new Intent(AppsActivity.this, ServicioStatusBar.class);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.context=this;
        backgroundLayout = (RelativeLayout)findViewById(R.id.layoutfondo);
        
        // This empty list is replaced right away by the saved items a few lines below.
        apps=new ArrayList<AppInfo>();
		grid=(GridView)findViewById(R.id.grid);
		
		apps = LauncherUtils.getSavedGameItems(context);
		
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.alpha);
		grid.startAnimation(anim);
		// The list is sorted before the adapter is built, because click positions index into this
		// same list.
		Collections.sort(apps);
		AppGridAdapter adapter = new AppGridAdapter(context, apps);
		grid.setAdapter(adapter);
		
		grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// This intent is null if the package has no launch activity or was uninstalled
				// after being saved, and then nothing is started.
				final Intent i = getPackageManager().getLaunchIntentForPackage((apps.get(position)).getPackageName());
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
		Log.d("Focus debug", "Focus changed !");
		if(!hasFocus) {
			// Any exception from sending the broadcast only prints a stack trace instead of ending
			// the activity.
			try {
				Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				sendBroadcast(closeDialog);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
    	
}
