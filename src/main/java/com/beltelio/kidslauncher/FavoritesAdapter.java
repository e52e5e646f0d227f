/*
 * Shows a list of favourite strings, one text row per entry in the bundled font, and returns the
 * string itself as the item at a position.
 */
package com.beltelio.kidslauncher;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class FavoritesAdapter extends BaseAdapter {

	private Context context;
	private final ArrayList<String> favorites;
	LayoutInflater inflater;

	public FavoritesAdapter(Context context, ArrayList<String> favorites) {
		this.context = context;
		this.favorites = favorites;
	}

	/**
	 * Reads straight from the list passed in, so a position outside 0 to size minus 1 throws
	 * IndexOutOfBoundsException.
	 */
	public String getFavorite(int position) {
		return favorites.get(position);
	}

	@Override
	public int getCount() {
		return favorites.size();
	}

	@Override
	public Object getItem(int arg0) {
		return getFavorite(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so rows can be told apart only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.item_favorito, null, true); 
		LinearLayout conjunto = (LinearLayout) rowView.findViewById(R.id.conj);

		Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dimbo_Regular.ttf");
		TextView txtfavorito = (TextView) rowView.findViewById(R.id.txtfavorito);
		txtfavorito.setTypeface(myTypeface);
		txtfavorito.setText(favorites.get(position));

		return rowView;
	}
}
