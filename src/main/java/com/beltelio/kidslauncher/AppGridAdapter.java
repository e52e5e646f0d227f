/*
 * Supplies the cells of an app grid from a list of AppInfo, inflating a new cell for each position
 * requested. Each cell shows the app's icon, or a default image when it has none, and its label in
 * a font loaded from the assets. The position modulo 5 picks one of five balloon backgrounds and a
 * fade-in delay, so neighbouring cells differ in colour and appear one after another.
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

public class AppGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so changes the owner makes to the list appear after the grid is
     * refreshed; getCount reads its size on every call.
     */
    private final ArrayList<AppInfo> apps;
    LayoutInflater inflater;

    public AppGridAdapter(Context context, ArrayList<AppInfo> apps) {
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
        View rowView = inflater.inflate(R.layout.item_app, null, true); 
        RelativeLayout conjunto = (RelativeLayout) rowView.findViewById(R.id.conjunto);
        
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dimbo_Regular.ttf");
    	ImageView imagenApp = rowView.findViewById(R.id.imagenglobo);
    	TextView tvTexto = rowView.findViewById(R.id.txtglobo);
    	ImageView fondoGlobo = rowView.findViewById(R.id.fondoglobo);

    	tvTexto.setTypeface(myTypeface);

    	// A null icon falls back to the bundled default image, so the cell is never left without a
    	// picture.
    	if (apps.get(position).getIcon() == null) {
            imagenApp.setImageResource(R.drawable.icono_app);
        } else {
            imagenApp.setImageDrawable(apps.get(position).getIcon());
        }
    	
    	tvTexto.setText(apps.get(position).getLabel());

    	Animation animationEntraContenido = AnimationUtils.loadAnimation(context, R.anim.fade);
    	
		// Cycle index from 0 to 4; for example, position 7 gives 2, the third background, and a
		// start offset of 100 ms, so the pattern repeats every fifth cell.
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

		// Started on each newly built cell, so the fade replays whenever the grid rebuilds that
		// cell.
		rowView.startAnimation(animationEntraContenido);

        return rowView;
    }
}
