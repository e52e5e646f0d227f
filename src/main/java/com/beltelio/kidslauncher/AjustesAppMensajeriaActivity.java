/*
 * Lets the user choose the messaging app and saves its package name under "appmensajeria" in
 * "LauncherPrefs". onCreate queries activities that accept an ACTION_SEND of "text/plain" and
 * stores their packages in packageNames. loadApps then builds AppInfo2 entries, keeping only
 * packages that have a launcher entry. These entries and the previously saved package feed
 * SelectableAppAdapter. Pressing accept saves the adapter's selected row, if any, and finishes.
 * loadApps depends on packageNames already holding the query result.
 */
package com.beltelio.kidslauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class AjustesAppMensajeriaActivity extends Activity{
	
	/**
	 * Filled in onCreate by queryMessagingPackages, and read by loadApps as a field.
	 */
	ArrayList<String> packageNames = new ArrayList<String>();
	/**
	 * Rows of the adapter. The accept handler reads the package at adapter.selectedPosition from
	 * this list, so its order must stay aligned with the adapter.
	 */
	ArrayList<AppInfo2> appInfos = new ArrayList<AppInfo2>();
	
	SelectableAppAdapter adapter;
	Button acceptButton;
	Context context;
	ListView listView;
	
	/**
	 * Returns null in two cases: the package is not installed, or getLaunchIntentForPackage finds
	 * no launchable activity. Only launchable share targets reach the list, so an app that can
	 * receive shared text but has no launcher icon is left out.
	 */
	public AppInfo2 loadAppInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pInfo= pm.getPackageInfo(packageName, 0);
            
            Intent intent = pm.getLaunchIntentForPackage(pInfo.packageName);
            
            if(intent != null){
            	AppInfo2 appInfo = new AppInfo2();
                appInfo.setLabel(pInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
                appInfo.setPackageName(pInfo.packageName);
                appInfo.setVersionName(pInfo.versionName);
                appInfo.setVersionCode(pInfo.versionCode);
                appInfo.setIcon(pInfo.applicationInfo.loadIcon(context.getPackageManager()));
                appInfo.setSelected(false);
            	return appInfo;
            }
            
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
	
	/**
	 * Every activity resolving a plain-text ACTION_SEND adds its package. Apps exposing several
	 * share activities are listed several times, and an empty list comes back when nothing
	 * matches.
	 */
	public ArrayList<String> queryMessagingPackages(){
		ArrayList<String> packageNames = new ArrayList<String>();
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
	    // Executing a query with the constructed intent
	    final PackageManager pm = getPackageManager();
	    List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0); 
	    if(!matches.isEmpty()){
	    	for(ResolveInfo info: matches){
	    		String packageName = info.activityInfo.packageName;
	    		
	    		packageNames.add(packageName);
	    	}
	    }
	    
		return packageNames;
	}
	
	/**
	 * Walks packageNames in order and appends each non-null loadAppInfo result, so skipped
	 * packages shift later indices.
	 */
	public ArrayList<AppInfo2> loadApps(Context context){
		ArrayList<AppInfo2> appInfos = new ArrayList<AppInfo2>();
		if(packageNames != null && packageNames.size() > 0){
			for(int i = 0; i < packageNames.size(); i++){
				AppInfo2 test = loadAppInfo(context, packageNames.get(i));
				if(test != null){
					appInfos.add(test);
				}
			}
		}
		return appInfos;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Has to precede setContentView; Android refuses window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ajustes_app_mensajeria);
		context = this;
		acceptButton = (Button) findViewById(R.id.aceptarboton);
		
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Dimbo_Regular.ttf");
		acceptButton.setTypeface(font);
		
		// Order matters: loadApps on the next line reads this field.
		packageNames = queryMessagingPackages();
		appInfos = loadApps(context);
		
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("LauncherPrefs",Context.MODE_PRIVATE);
		// Empty string when no messaging app was saved yet. The trimmed value is handed to the
		// adapter as the preselected package.
		String name = prefs.getString("appmensajeria","");
		name = name.trim();
		
		listView = (ListView) findViewById(R.id.listaapps);
		adapter = new SelectableAppAdapter(context, appInfos, name);
		listView.setAdapter(adapter);
		
		acceptButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves only when the adapter holds a selection from 0 up to size-1; otherwise the
				// screen just closes and the stored choice stays as it was.
				if(adapter.selectedPosition != -1 && adapter.selectedPosition < adapter.apps.size()){
					// commit() persists synchronously before finish().
					getApplicationContext().getSharedPreferences("LauncherPrefs",Context.MODE_PRIVATE).
		    		edit().putString("appmensajeria",appInfos.get(adapter.selectedPosition).getPackageName()).commit();
				}
				finish();
			}
		});
	
	}
}
