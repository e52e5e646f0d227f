/*
 * Lets the user tick which launchable apps count as games and stores their package names as a
 * ";"-separated string under "juegos" in "LauncherPrefs". onCreate loads the saved names and the
 * launchable apps into static lists. markSelectedGames flags the saved apps, and
 * CheckableAppAdapter shows them as checkboxes. On accept, each row's checked state is written
 * through addGame or removeGame. Each of these re-reads the saved list, updates it and commits it.
 * joinNames builds the stored string.
 */
package com.beltelio.kidslauncher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

public class AjustesJuegosActivity extends Activity{
	
	Button acceptButton;
	/**
	 * Static and shared with the static helpers. It is reassigned on every add or remove so it
	 * follows the stored list.
	 */
	static ArrayList<String> gameNames;
	static ArrayList<AppInfo2> gameApps; 
	CheckableAppAdapter adapter;
	ListView listView;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ajustes_juegos);
		context = this;
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Dimbo_Regular.ttf");
		
		gameNames = LauncherUtils.getSavedGameNames(context);
		gameApps = LauncherUtils.getLaunchableApps(true, context);
		// Must run after both static lists are assigned above, since it reads gameApps and
		// gameNames.
		markSelectedGames();
		acceptButton = (Button) findViewById(R.id.aceptarboton);
		listView = (ListView) findViewById(R.id.listaapps);
		acceptButton.setTypeface(font);
		
		adapter = new CheckableAppAdapter(context, gameApps);
		listView.setAdapter(adapter);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses index i in both checkedStates and gameApps, so it relies on the adapter
				// keeping one state per app in the same order. Each iteration commits to
				// preferences separately.
				for(int i = 0; i < adapter.checkedStates.length; i++){
					if(adapter.checkedStates[i] == true){
						gameNames = addGame(v.getContext(), gameApps.get(i).getPackageName().trim());
						gameApps.get(i).setSelected(true);
					}else{
						gameNames = removeGame(v.getContext(), gameApps.get(i).getPackageName().trim());
						gameApps.get(i).setSelected(false);
					}
				}
				finish();
			}
		});
	}
	
	/**
	 * Trims entries, skips blank ones and ends each with ";". For example, ["a", " b ", ""] gives
	 * "a;b;", and a null or empty list gives "".
	 */
	public static String joinNames(ArrayList<String> names){
		String list = "";
		if(names != null && names.size() > 0){
			for(int i = 0; i < names.size(); i++){
				if(!names.get(i).trim().equalsIgnoreCase("")){
				list += names.get(i).trim() + ";";
				}
			}
		}
		return list;
	}
	
	/**
	 * Re-reads the saved list and writes only when the package is present, so removing an unsaved
	 * name leaves preferences untouched.
	 */
	public static ArrayList<String> removeGame(Context ctx, String packageName){
		ArrayList<String> names = LauncherUtils.getSavedGameNames(ctx);
		if(names != null && names.size() > 0){
			if(names.contains(packageName)){
				names.remove(packageName);
				String data = joinNames(names);
				ctx.getApplicationContext().getSharedPreferences("LauncherPrefs",Context.MODE_PRIVATE).
	    		edit().putString("juegos",data).commit();
			}
		}
		return names;
		
	}
	
	public static void markSelectedGames(){
		if(gameApps != null && gameNames != null){
			if(gameApps.size() > 0 && gameNames.size() > 0){
				for(int i =0; i < gameApps.size(); i++){
					if(gameNames.contains(gameApps.get(i).getPackageName())){
						gameApps.get(i).setSelected(true);
					}
				}
			}
		}
	}
	
	/**
	 * A null saved list starts fresh with the one package. Duplicates are not added. The list is
	 * written back even when nothing changed.
	 */
	public static ArrayList<String> addGame(Context ctx, String packageName){
		ArrayList<String> names = LauncherUtils.getSavedGameNames(ctx);
		if(names == null){
			names = new ArrayList<String>();
			names.add(packageName);
		}else{
			if(!names.contains(packageName)){
				names.add(packageName);
			}
		}
		
		String data = joinNames(names);
		ctx.getApplicationContext().getSharedPreferences("LauncherPrefs",Context.MODE_PRIVATE).
		edit().putString("juegos",data).commit();
		
		return names;
	}

}
