/*
 * Lets the user choose which installed app handles phone calls and saves that app's package name
 * under "appcall" in the "LauncherPrefs" preferences. onCreate asks the package manager which
 * activities can take an ACTION_CALL "tel:" intent and stores their packages in packageNames. It
 * then turns those packages into AppInfo2 entries through loadApps and loadAppInfo, and hands them
 * to SelectableAppAdapter together with the package saved earlier. The accept button writes the
 * adapter's selected entry back and closes the screen. loadApps reads the packageNames field, so
 * that field must be filled first.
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
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class AjustesAppLlamadaActivity extends Activity{
	
	/**
	 * Assigned in onCreate from queryCallPackages. loadApps iterates this field rather than taking
	 * the list as an argument.
	 */
	ArrayList<String> packageNames = new ArrayList<String>();
	/**
	 * The list the adapter shows. The accept handler indexes it with adapter.selectedPosition, so
	 * its order must match the adapter's rows.
	 */
	ArrayList<AppInfo2> appInfos = new ArrayList<AppInfo2>();
	
	SelectableAppAdapter adapter;
	Button acceptButton;
	Context context;
	ListView listView;
	
	/**
	 * Copies label, package, version and icon from the installed PackageInfo, with selected set to
	 * false. If the package cannot be found, the exception is printed and null is returned, which
	 * loadApps skips.
	 */
	public AppInfo2 loadAppInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pInfo= pm.getPackageInfo(packageName, 0);
            AppInfo2 appInfo = new AppInfo2();
            appInfo.setLabel(pInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
            appInfo.setPackageName(pInfo.packageName);
            appInfo.setVersionName(pInfo.versionName);
            appInfo.setVersionCode(pInfo.versionCode);
            appInfo.setIcon(pInfo.applicationInfo.loadIcon(context.getPackageManager()));
            appInfo.setSelected(false);
            return appInfo;
            
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
	
	/**
	 * Each matching activity adds its package without de-duplication. A package with two
	 * activities that accept "tel:" calls therefore appears twice, and the result is empty when
	 * nothing matches.
	 */
	public ArrayList<String> queryCallPackages(){
		ArrayList<String> packageNames = new ArrayList<String>();
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"));
		  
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
	 * Keeps the order of packageNames and drops packages that loadAppInfo could not resolve. The
	 * result's indices can therefore differ from packageNames.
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
        // Must run before setContentView, because Android rejects window feature requests made
        // after the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ajustes_app_llamada);
		context = this;
		acceptButton = (Button) findViewById(R.id.aceptarboton);
		
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Dimbo_Regular.ttf");
		acceptButton.setTypeface(font);
		listView = (ListView) findViewById(R.id.listaappsllamada);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The field must be set here, before loadApps runs, since loadApps reads packageNames.
		packageNames = queryCallPackages();
		appInfos = loadApps(context);
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("LauncherPrefs",Context.MODE_PRIVATE);
		// Defaults to "" when nothing has been saved. The value is trimmed before being passed to
		// the adapter as the package to preselect.
		String selectedPackage = prefs.getString("appcall","");
		selectedPackage = selectedPackage.trim();
		adapter = new SelectableAppAdapter(context, appInfos, selectedPackage);
		listView.setAdapter(adapter);
		
		acceptButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A position of -1 means nothing is chosen, and any index at or past
				// adapter.apps.size() is rejected. In either case accept closes the screen without
				// changing the saved app.
				if(adapter.selectedPosition != -1 && adapter.selectedPosition < adapter.apps.size()){
						// commit() writes synchronously, so the value is stored before finish()
						// closes the activity.
						getApplicationContext().getSharedPreferences("LauncherPrefs",Context.MODE_PRIVATE).
			    		edit().putString("appcall",appInfos.get(adapter.selectedPosition).getPackageName()).commit();
				}
				finish();
			}
		});
	
	}
}
