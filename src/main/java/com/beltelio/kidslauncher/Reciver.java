/*
 * Broadcast receiver, triggered by ServicioStatusBar, that returns the device to MainActivity when
 * the app in front is not allowed. If this package's activity is not on top, it rebuilds an allow
 * list from scratch on each broadcast. The list holds the saved game items, "android", the
 * configured SMS, messaging and call packages, and every package that handles a tel: call intent.
 * When the top activity's package is not on that list, MainActivity is started in a new task.
 */
package com.beltelio.kidslauncher;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Reciver extends BroadcastReceiver {
	
	// lista de applkaciones permitidas, recuperar en la funcion onReceiver la lista de apps configurdas en los ajustes del lanzador
	ArrayList<String> allowedPackages;
	
	/**
	 * Filled from LauncherUtils.getSavedGameItems on each broadcast and read only to copy package
	 * names.
	 */
	ArrayList<AppInfo> launcherApps;
	
	/**
	 * Lists every package with an activity that resolves ACTION_CALL for a tel: URI with an empty
	 * number. It adds one entry per matching activity, so a package can appear more than once.
	 */
	public ArrayList<String> getDialerPackages(Context context){
	    final ArrayList<String> packages = new ArrayList<String>();
	    final Intent intent = new Intent(Intent.ACTION_CALL);
	    intent.setData(Uri.parse("tel:"+Uri.encode("")));   
	    final PackageManager manager = context.getPackageManager();
	    final List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
	    if(!infos.isEmpty()){
	        for(ResolveInfo info : infos){
	 		     packages.add(info.activityInfo.packageName);
	        }
	    }
	    return packages;
	}
	
	/**
	 * Looks at the single top running task and reports true when its top activity belongs to
	 * com.beltelio.kidslauncher.
	 */
	public boolean isLauncherOnTop(Context context) {
		
		boolean isTop = false;
		
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
	    // An empty task list leaves no other app on top to check, so it counts as this one.
	    if (taskInfo.isEmpty()) return true;
	    ComponentName componentInfo = taskInfo.get(0).topActivity;
	    if (componentInfo.getPackageName().equals("com.beltelio.kidslauncher")) {
	    	    	
	    		isTop = true;	    	
	    					    
		}
	    
	    return isTop;

	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Nothing is checked or blocked while the launcher itself is in front.
		if ( !this.isLauncherOnTop( context ) ) {
				
			// Cargar las aplicaciones seleccionadas por el usuario
			launcherApps = LauncherUtils.getSavedGameItems( context );
			
			allowedPackages = new ArrayList<String>();
			
			// Introducir en el array las aplicaciones seleccionadas
			if (launcherApps != null && launcherApps.size() > 0) {
				for (int i=0; i<launcherApps.size(); i++) {
					allowedPackages.add( launcherApps.get(i).getPackageName() );
				}			
			}
						
			// SMS packages
			allowedPackages.add("android");
			
			
			// The SMS, messaging and call packages come from LauncherPrefs, and empty values are
			// skipped.
			SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
		    "LauncherPrefs", Context.MODE_PRIVATE);
			String appSmsPackage = prefs.getString("appsms", "").trim();
			
			if ( appSmsPackage != null && !appSmsPackage.equalsIgnoreCase("")) {
				allowedPackages.add( appSmsPackage );						
			}
			
			prefs = context.getApplicationContext().getSharedPreferences(
		    "LauncherPrefs", Context.MODE_PRIVATE);
			String appMessagingPackage = prefs.getString("appmensajeria", "").trim();
			
			if ( appMessagingPackage != null && !appMessagingPackage.equalsIgnoreCase("") ) {
				allowedPackages.add( appMessagingPackage );						
			}
			
			
			prefs = context.getApplicationContext().getSharedPreferences(
		    "LauncherPrefs", Context.MODE_PRIVATE);
			String appCallPackage = prefs.getString("appcall", "").trim();
			
			if ( appCallPackage != null && !appCallPackage.equalsIgnoreCase("") ) {
				
				// When the stock phone package is chosen, the separate dialer and in-call UI
				// packages are allowed too, so calls are not interrupted.
				if (appCallPackage.equalsIgnoreCase("com.android.phone")) {
					
					allowedPackages.add( "com.android.dialer" );
					allowedPackages.add( "com.android.incallui" );
					
				}
				
				allowedPackages.add( appCallPackage );	
				
			} else {
				
				// With no call app configured, com.android.phone is still allowed.
				allowedPackages.add("com.android.phone");
			}
		
			
			// Telephone
			ArrayList<String> dialerPackages = getDialerPackages( context );
			
			if ( dialerPackages != null && dialerPackages.size() > 0) {
				for (int i=0; i<dialerPackages.size(); i++) {
					allowedPackages.add( dialerPackages.get(i) );
				}			
			}					
				
			// get the info from the currently running task
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// The top task is read again after the list is built.
			ActivityManager.RunningTaskInfo topTaskInfo = activityManager.getRunningTasks(1).get(0);			
			ComponentName topComponent = topTaskInfo.topActivity;
		 
			/* This is the topmost activity in the currently showing app */
		 
			if ( !allowedPackages.contains( topComponent.getPackageName() ) ) {
		 
				/* block it */
		 
				Intent i = new Intent(context, MainActivity.class);
				// A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
				// start MainActivity from here.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
									
			}
			
		}
		
	}

}
