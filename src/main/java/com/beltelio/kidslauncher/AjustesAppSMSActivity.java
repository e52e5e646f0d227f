/*
 * Lets the user choose the SMS app and stores its package name under "appsms" in "LauncherPrefs".
 * onCreate queries activities that can ACTION_VIEW an "sms:" URI and keeps their packages in
 * packageNames. loadApps converts them to AppInfo2 entries, dropping packages without a launcher
 * entry, and SelectableAppAdapter shows these with the saved package passed as the current choice.
 * The accept button writes the selected row's package and closes. packageNames must be filled
 * before loadApps, which reads it as a field.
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

public class AjustesAppSMSActivity extends Activity{
	
	/**
	 * Set in onCreate from querySmsPackages. loadApps reads it directly.
	 */
	ArrayList<String> packageNames = new ArrayList<String>();
	/**
	 * Adapter rows. The accept handler indexes this list by adapter.selectedPosition, so it must
	 * stay in the adapter's order.
	 */
	ArrayList<AppInfo2> appInfos = new ArrayList<AppInfo2>();
	
	SelectableAppAdapter adapter;
	Button acceptButton;
	Context context;
	ListView listView;
	
	/**
	 * Null when the package is missing (the exception is printed) or when it has no launch intent.
	 * Either way loadApps leaves it out, so an SMS handler without a launcher icon is not offered.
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
	 * Adds one entry per matching activity, with no de-duplication, so a package with two "sms:"
	 * viewers appears twice. The list is empty if none match.
	 */
	public ArrayList<String> querySmsPackages(){
		ArrayList<String> packageNames = new ArrayList<String>();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
		 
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
	 * Preserves packageNames order while skipping null results, so indices can shift relative to
	 * packageNames.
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
        // Must come before setContentView, or Android rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ajustes_app_sms);
		context = this;
		acceptButton = (Button) findViewById(R.id.aceptarboton);
		
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Dimbo_Regular.ttf");
		acceptButton.setTypeface(font);
		listView = (ListView) findViewById(R.id.listaappssms);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Assigned before loadApps because loadApps iterates this field.
		packageNames = querySmsPackages();
		appInfos = loadApps(context);
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("LauncherPrefs",Context.MODE_PRIVATE);
		// "" when no SMS app was saved. The trimmed value is given to the adapter as the package
		// to preselect.
		String selectedPackage = prefs.getString("appsms","");
		selectedPackage = selectedPackage.trim();
		adapter = new SelectableAppAdapter(context, appInfos, selectedPackage);
		listView.setAdapter(adapter);
		
		acceptButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a selection between 0 and adapter.apps.size()-1 is saved. With -1, meaning
				// nothing selected, the activity just finishes and the stored value is untouched.
				if(adapter.selectedPosition != -1 && adapter.selectedPosition < adapter.apps.size()){
						// commit() stores the value synchronously before the activity closes.
						getApplicationContext().getSharedPreferences("LauncherPrefs",Context.MODE_PRIVATE).
			    		edit().putString("appsms",appInfos.get(adapter.selectedPosition).getPackageName()).commit();
				}
				finish();
			}
		});
	
	}
}
