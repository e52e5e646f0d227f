/*
 * Single-choice list of AppInfo2 entries, each row showing an icon, a label and a radio button.
 * The row checked at first is the index LauncherUtils.indexOfApp returns for the given package.
 * Tapping any button stores its position in selectedPosition and refreshes the list, so only that
 * row stays checked.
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

import java.util.ArrayList;

public class SelectableAppAdapter extends ArrayAdapter<AppInfo2> {

    LayoutInflater inflater;
    String selectedPackage;
    /**
     * Visible within the package so the owner can read the final choice; if indexOfApp returns an
     * index that matches no row, no button starts checked.
     */
    int selectedPosition = 0;
    private final Context context;
    final ArrayList<AppInfo2> apps;

    public SelectableAppAdapter(Context context, ArrayList<AppInfo2> apps, String selectedPackage) {
        super(context, 0, apps);
        this.context = context;
        this.apps = apps;
        this.selectedPackage = selectedPackage;
        selectedPosition = LauncherUtils.indexOfApp(this.selectedPackage, this.apps);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View rowView = inflater.inflate(R.layout.item_addappsradio, null, true); 
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dimbo_Regular.ttf");
    	ImageView imagenApp = rowView.findViewById(R.id.imagenapp);
    	TextView tvTexto = rowView.findViewById(R.id.textoapp);
    	final RadioButton rbApp = rowView.findViewById(R.id.radiobtn);

    	tvTexto.setTypeface(myTypeface);

    	if (apps.get(position).getIcon() == null) {
            imagenApp.setImageResource(R.drawable.icono_app);
        } else {
            imagenApp.setImageDrawable(apps.get(position).getIcon());
        }

        rbApp.setChecked(position == selectedPosition);
        // The tag carries the row position into the click listener, which reads it back from the
        // clicked view.
        rbApp.setTag(position);

        rbApp.setOnClickListener(new View.OnClickListener() {
 
    		@Override
    		public void onClick(View v) {
    			selectedPosition = (Integer)v.getTag();
    			// The refresh rebuilds every row, so the button of the earlier choice clears.
    			notifyDataSetChanged();
    		}
    	});

    	tvTexto.setText(apps.get(position).getLabel());
        return rowView;
    }
}
