/*
 * Lists AppInfo2 entries with a check box each for choosing several apps. The constructor copies
 * every app's selected flag into checkedStates, and check box clicks then update only that array,
 * which holds the user's choices while the list is shown.
 */
package com.beltelio.kidslauncher;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CheckableAppAdapter extends ArrayAdapter<AppInfo2> {

    LayoutInflater inflater;
    /**
     * One entry per app, indexed by position and sized at construction, so the list must not grow
     * past that size while this adapter is in use.
     */
    boolean[] checkedStates;
    private final Context context;
    private final ArrayList<AppInfo2> apps;

    public CheckableAppAdapter(Context context, ArrayList<AppInfo2> apps) {
        super(context, 0, apps);
        this.context = context;
        this.apps = apps;
        final int count = this.apps.size();
        checkedStates = new boolean[count];
        // Copies getSelected for each position; for three apps flagged false, true, false, the
        // array becomes false, true, false.
        for (int i = 0; i < checkedStates.length; i++) {
            if (apps.get(i).getSelected() == true) {
            	checkedStates[i] = true;
            } else {
            	checkedStates[i] = false;
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View rowView = inflater.inflate(R.layout.item_addapps, null, true); 
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dimbo_Regular.ttf");
    	ImageView imagenApp = rowView.findViewById(R.id.imagenapp);
    	TextView tvTexto = rowView.findViewById(R.id.textoapp);
    	final CheckBox checkBox = rowView.findViewById(R.id.cboxapp);

    	tvTexto.setTypeface(myTypeface);

    	if (apps.get(position).getIcon() == null) {
            imagenApp.setImageResource(R.drawable.icono_app);
        } else {
            imagenApp.setImageDrawable(apps.get(position).getIcon());
        }

        // Restores the state from the array rather than from the view, because each call builds a
        // new row.
        checkBox.setChecked(checkedStates[position]);
    	tvTexto.setText(apps.get(position).getLabel());

    	// Writes back the box's state after the click has toggled it; the AppInfo2 objects keep
    	// their original flags.
    	checkBox.setOnClickListener(new View.OnClickListener() {
 
    		@Override
    		public void onClick(View v) {
    			if (checkBox.isChecked() == true) {
    				checkedStates[position] = true;
    			} else {
    				checkedStates[position] = false;
    			}
    		}
    	});

        return rowView;
    }
}
