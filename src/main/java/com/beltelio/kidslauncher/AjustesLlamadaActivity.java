/*
 * Lets the user edit four favorite contacts. Each favorite N, from 1 to 4, is stored in the
 * "LauncherPrefs" shared preferences as a name under "fav<N>txt" and a phone number under
 * "fav<N>tlf". onCreate and onStart build the list labels through getFavoriteLabel, which shows
 * the saved name or a default title. Tapping row P opens showFavoriteDialog for favorite P+1,
 * prefilled by fillFavoriteFields. Saving or deleting writes both keys, rebuilds every label and
 * sets a new adapter. onStart relies on favoriteLabels and favoritesListView, which onCreate sets
 * first.
 */
package com.beltelio.kidslauncher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class AjustesLlamadaActivity extends Activity {
	
	/**
	 * Gets a new FavoritesAdapter after every save, delete and onStart rather than having its
	 * adapter notified of changes.
	 */
	ListView favoritesListView;
	Context activityContext;
	/**
	 * Default titles for favorites 1 to 4, where index i matches favorite i+1; each label loop
	 * relies on this order.
	 */
	String[] favoriteLabels;
	
	/**
	 * Returns the saved name only when favoriteNum is 1 to 4 and both the name and the phone are
	 * non-empty. For example, a saved name with an empty phone yields defaultLabel. Missing keys
	 * read as empty strings, so an unset favorite also gets defaultLabel.
	 */
	public static String getFavoriteLabel(Context context, int favoriteNum, String defaultLabel) {
		SharedPreferences namePreferences = context.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		String nombre = namePreferences.getString("fav" + favoriteNum + "txt", "");
		String telefono = namePreferences.getString("fav" + favoriteNum + "tlf", "");
		// The checks use untrimmed values, so a name made only of spaces still counts as set here,
		// unlike in fillFavoriteFields.
		if (favoriteNum > 0 && favoriteNum < 5 && nombre != null && telefono != null && !nombre.equalsIgnoreCase("") && !telefono.equalsIgnoreCase(""))
			return nombre;
		else
			return defaultLabel;
	}
	
	/**
	 * Prefills the dialog's fields and shows the delete button only when a non-blank phone is
	 * stored. favoriteNum 0, both values blank, or a name without a phone all leave both fields
	 * empty and hide the button.
	 */
	public static void fillFavoriteFields(Context context, int favoriteNum, EditText numero, EditText nombre, Button borrarboton) {
		SharedPreferences namePreferences = context.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		String nombreText = namePreferences.getString("fav" + favoriteNum + "txt", "");
		String telefonoText = namePreferences.getString("fav" + favoriteNum + "tlf", "");
		if (favoriteNum == 0 || (telefonoText.trim().equalsIgnoreCase("") && nombreText.trim().equalsIgnoreCase(""))) {
			nombre.setText("");
			numero.setText("");
			borrarboton.setVisibility(View.GONE);
		}
		else if (!telefonoText.trim().equalsIgnoreCase("")) {
			nombre.setText(nombreText.trim());
			numero.setText(telefonoText.trim());
			borrarboton.setVisibility(View.VISIBLE);
		}
		else if (!nombreText.trim().equalsIgnoreCase("")) {
			nombre.setText("");
			numero.setText("");
			borrarboton.setVisibility(View.GONE);			
		}
	}
	
	/**
	 * Builds an untitled, full-screen dialog with a transparent background and dims what is behind
	 * it to 0.8. position is the list row and maps to favorite position+1 in the keys that both
	 * button handlers write.
	 */
	public void  showFavoriteDialog(final Context context, final int position) {
		final Dialog  dialog = new Dialog(context);
	    // A window feature must be requested before setContentView, or the window throws.
	    dialog.getWindow().requestFeature(
	    Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setFlags(
	    WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    dialog.setContentView(R.layout.dialog_favoritos);
	    dialog.setCancelable(true);
	    dialog.getWindow().setBackgroundDrawable
	    (new ColorDrawable
	    (android.graphics.Color.TRANSPARENT));
	    dialog.getWindow().getAttributes().dimAmount = 0.8f;
	    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	   	    
	    TextView acercatxt =  (TextView)dialog.findViewById(R.id.txt1);
	    TextView permisotxt =  (TextView)dialog.findViewById(R.id.txt2);
	    TextView titfav = (TextView)dialog.findViewById(R.id.titfav);
	    final EditText nombre =  (EditText)dialog.findViewById(R.id.nombre);
	    final EditText numero =  (EditText)dialog.findViewById(R.id.numero);
	    final Button aceptarboton =  (Button)dialog.findViewById(R.id.aceptarboton);
	    final Button borrarboton =  (Button)dialog.findViewById(R.id.borrarboton);
	    
	    
	    // The font is loaded from assets again each time a dialog is opened.
	    Typeface typeBold = Typeface.createFromAsset(context.getAssets(), "fonts/Dimbo_Regular.ttf");
	    acercatxt.setTypeface(typeBold);
	    permisotxt.setTypeface(typeBold);
	    nombre.setTypeface(typeBold);
	    numero.setTypeface(typeBold);
	    aceptarboton.setTypeface(typeBold);
	    borrarboton.setTypeface(typeBold);
	    titfav.setTypeface(typeBold);
	    
	   
	    // Rows 0 to 3 map to favorites 1 to 4, each with its matching default title; any other
	    // position dismisses the dialog.
	    switch (position) {
	    case 0: fillFavoriteFields(context, 1, numero, nombre, borrarboton);
	    		titfav.setText(getResources().getString(R.string.settfav1));	    		
	    		break;
	    case 1: fillFavoriteFields(context, 2, numero, nombre, borrarboton);
	    		titfav.setText(getResources().getString(R.string.settfav2));	    		
				break;
	    case 2:	fillFavoriteFields(context, 3, numero, nombre, borrarboton);
	    		titfav.setText(getResources().getString(R.string.settfav3));	    		
	    		break;
	    case 3: fillFavoriteFields(context, 4, numero, nombre, borrarboton);
	    		titfav.setText(getResources().getString(R.string.settfav4));	    		
	    		break;
	    default: 	dialog.dismiss();
	    }
	    
		
		// Saving needs both fields to be non-empty after trimming. Otherwise each empty field
		// turns red, a toast is shown and the dialog stays open.
		aceptarboton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				final int favoriteNum = position + 1;
				
				String keyFavoritoTxt = "fav" + favoriteNum + "txt";
				String keyFavoritoTlf = "fav" + favoriteNum + "tlf";
				
				// The field read from the view named nombre is stored under the "txt" key, and the
				// one read from numero is stored under the "tlf" key.
				final String favoritoNombre = nombre.getText().toString().trim();
				final String favoritoTelefono = numero.getText().toString().trim();
				
				if (favoritoNombre.equalsIgnoreCase("") || favoritoTelefono.equalsIgnoreCase("")) {
					if (favoritoNombre.equalsIgnoreCase(""))
						nombre.setBackgroundResource(R.color.rojo);
					if (favoritoTelefono.equalsIgnoreCase(""))
						numero.setBackgroundResource(R.color.rojo);					
					Toast.makeText(v.getContext(), v.getResources().getString(R.string.faltandatospass), Toast.LENGTH_SHORT).show();
				}
				else {
					SharedPreferences namePreferences = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
			    	SharedPreferences.Editor namePreferencesEditor  = namePreferences.edit();
			    	// commit stores the values before the labels are rebuilt below, so the edited
			    	// row shows the new name.
			    	namePreferencesEditor.putString(keyFavoritoTxt, favoritoNombre).putString(keyFavoritoTlf, favoritoTelefono).commit();
			    	Toast.makeText(v.getContext(), v.getResources().getString(R.string.guardadofavs) + " " + favoriteNum, Toast.LENGTH_SHORT).show();
			    	// All four labels are rebuilt, not only the edited one, and a fresh adapter
			    	// replaces the old one.
			    	ArrayList<String> labels = new ArrayList<String>();
					for (int i = 0; i < favoriteLabels.length; i++) {
						labels.add(getFavoriteLabel(context, (i + 1), favoriteLabels[i]));
					}
					FavoritesAdapter adapter = new FavoritesAdapter(v.getContext(), labels);
					favoritesListView.setAdapter(adapter);
			    	dialog.dismiss();
				}
			}
		});
		
		// Deleting writes empty strings instead of removing the keys. getFavoriteLabel and
		// fillFavoriteFields treat empty values as unset, so the row falls back to its default
		// title.
		borrarboton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final int favoriteNum = position + 1;
				
				String keyFavoritoTxt = "fav" + favoriteNum + "txt";
				String keyFavoritoTlf = "fav" + favoriteNum + "tlf";
		    	SharedPreferences namePreferences = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
		    	SharedPreferences.Editor namePreferencesEditor  = namePreferences.edit();
		    	namePreferencesEditor.putString(keyFavoritoTxt, "").putString(keyFavoritoTlf, "").commit();  
		    	Toast.makeText(v.getContext(), v.getResources().getString(R.string.borradofavs) + " " + favoriteNum, Toast.LENGTH_SHORT).show();
				ArrayList<String> labels = new ArrayList<String>();
				for (int i = 0; i < favoriteLabels.length; i++) {
					labels.add(getFavoriteLabel(context, (i + 1), favoriteLabels[i]));
				}
				FavoritesAdapter adapter = new FavoritesAdapter(v.getContext(), labels);
				favoritesListView.setAdapter(adapter);
				dialog.dismiss();
			}
		});
		
	    dialog.show(); 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ajustes_llamada);
		
		// Kept so that the anonymous row listener can pass the activity as the dialog's context.
		activityContext = this;
		
		favoritesListView = (ListView)findViewById(R.id.listviewfavoritos);
		// The order of these four strings fixes which default title each row gets.
		favoriteLabels = new String[] { getResources().getString(R.string.settfav1), getResources().getString(R.string.settfav2), getResources().getString(R.string.settfav3), getResources().getString(R.string.settfav4) };
		ArrayList<String> labels = new ArrayList<String>();
		for (int i = 0; i < favoriteLabels.length; i++) {
			labels.add(getFavoriteLabel(activityContext, (i + 1), favoriteLabels[i]));
		}
		FavoritesAdapter adapter = new FavoritesAdapter(this, labels);
		favoritesListView.setAdapter(adapter);
		favoritesListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFavoriteDialog(activityContext, position);
			}
        });
		
	}
	
	/**
	 * Rebuilds the labels each time the activity becomes visible, so favorites changed elsewhere
	 * show up. On first launch this repeats the list onCreate already built.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        ArrayList<String> labels = new ArrayList<String>();
		for (int i = 0; i < favoriteLabels.length; i++) {
			labels.add(getFavoriteLabel(activityContext, (i + 1), favoriteLabels[i]));
		}
        FavoritesAdapter adapter = new FavoritesAdapter(this, labels);
		favoritesListView.setAdapter(adapter);
    }

}
