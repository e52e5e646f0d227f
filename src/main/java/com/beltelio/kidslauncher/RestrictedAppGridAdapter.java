/*
 * Builds the same balloon cells as the main app grid from a list of AppInfo, using a second cell
 * layout that adds a band image. Every cell except the first shows the band. The background colour
 * and the fade-in delay cycle every five positions, and a missing icon falls back to the default
 * image.
 */
package com.beltelio.kidslauncher;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class RestrictedAppGridAdapter extends BaseAdapter {

    private Context context;
    private final ArrayList<AppInfo> apps;
    LayoutInflater inflater;

    public RestrictedAppGridAdapter(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.item_app2, null, true); 
        RelativeLayout conjunto = (RelativeLayout) rowView.findViewById(R.id.conjunto);
        
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dimbo_Regular.ttf");
    	ImageView imagenApp = rowView.findViewById(R.id.imagenglobo);
    	TextView tvTexto = rowView.findViewById(R.id.txtglobo);
    	ImageView fondoGlobo = rowView.findViewById(R.id.fondoglobo);
    	ImageView bandaContenido = rowView.findViewById(R.id.bandaglobo);

    	tvTexto.setTypeface(myTypeface);

    	// A null icon gets the bundled default image, so the cell is never blank.
    	if (apps.get(position).getIcon() == null) {
            imagenApp.setImageResource(R.drawable.icono_app);
        } else {
            imagenApp.setImageDrawable(apps.get(position).getIcon());
        }
    	
    	tvTexto.setText(apps.get(position).getLabel());

    	// Only position 0 goes without the band; GONE removes it from the layout, not just from
    	// view, so it takes no space.
    	if (position >= 1) {
    		bandaContenido.setVisibility(View.VISIBLE);
    	} else {
    		bandaContenido.setVisibility(View.GONE);
    	}
    	
    	Animation animationEntraContenido = AnimationUtils.loadAnimation(context, R.anim.fade);
    	
		// Position 12 gives 2, which means the third background and a 100 ms delay; position 4
		// gives the longest delay, 200 ms.
		int indiceCiclo = position % 5;

    	animationEntraContenido.setStartOffset(indiceCiclo*50);
    	switch (indiceCiclo) {
			case 0:
		    	fondoGlobo.setImageResource(R.drawable.globoazulbtn);
			break;
			case 1:
		    	fondoGlobo.setImageResource(R.drawable.globonaranjabtn);
			break;
			case 2:
		    	fondoGlobo.setImageResource(R.drawable.globorojobtn);
			break;
			case 3:
		    	fondoGlobo.setImageResource(R.drawable.globorosabtn);
			break;	
			case 4:
		    	fondoGlobo.setImageResource(R.drawable.globoverdebtn);
			break;
		}

		// Runs on each rebuilt cell, so the staggered fade replays whenever the grid redraws.
		rowView.startAnimation(animationEntraContenido);

        return rowView;
    }
}
