/*
 * Builds one row per language code with an image, a text resource and a radio button. The
 * selection lives in selectedPosition, which is first taken from the device locale; a click on any
 * button moves it and redraws the list, so at most one row shows as checked.
 */
package com.beltelio.kidslauncher;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Locale;

/**
 * Single-choice language list. The row count comes from codes, but each row's text comes from
 * textIds.
 */
public class LanguageAdapter extends ArrayAdapter<String> {

    LayoutInflater inflater;
    /**
     * Starts at the index LauncherUtils.getLanguageIndex returns for the device language, and
     * other code in the package can read it after the user changes it.
     */
    int selectedPosition = 0;
    private final Context context;
    int[] imageIds;
    String[] codes;
    int[] textIds;

    public LanguageAdapter(Context context, int[] imageIds, String[] codes, int[] textIds) {
        // imageIds and textIds are indexed by position, so both must be at least as long as
        // codes.
        super(context, R.layout.item_addappsradio, codes);
        this.context = context;
        this.imageIds = imageIds;
        this.codes = codes;
        this.textIds = textIds;
        selectedPosition = LauncherUtils.getLanguageIndex(Locale.getDefault().getLanguage());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View rowView = inflater.inflate(R.layout.item_addappsradio, null); 
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dimbo_Regular.ttf");
    	ImageView imagenApp = (ImageView) rowView.findViewById(R.id.imagenapp);
    	TextView tvTexto = (TextView) rowView.findViewById(R.id.textoapp);
    	final RadioButton rbApp = (RadioButton) rowView.findViewById(R.id.radiobtn);

    	tvTexto.setTypeface(myTypeface);

    	imagenApp.setImageResource(imageIds[position]);
        rbApp.setChecked(position == selectedPosition);
        // The tag carries the row position into the click listener, which reads it back from the
        // clicked view.
        rbApp.setTag(position);

        rbApp.setOnClickListener(new View.OnClickListener() {
 
    		@Override
    		public void onClick(View v) {
    			selectedPosition = (Integer)v.getTag();
    			// Redrawing rebuilds every row, so the previously checked button clears; for
    			// example, clicking row 2 while row 0 is selected leaves only row 2 checked.
    			notifyDataSetChanged();
    		}
    	});
    	
    	// Passes an int, so the TextView looks it up as a string resource rather than showing the
    	// number.
    	tvTexto.setText(textIds[position]);
        return rowView;
    }
}
