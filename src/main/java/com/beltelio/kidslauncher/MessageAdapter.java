/*
 * Renders SMS messages as list rows showing the date, the sender name and the body, read straight
 * from the list given at construction. The date and name use the bundled font, while the body
 * keeps the layout's font.
 */
package com.beltelio.kidslauncher;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MessageAdapter extends ArrayAdapter<SmsMessage> {

    LayoutInflater inflater;
    private final Context context;
    private final ArrayList<SmsMessage> messages;

    public MessageAdapter(Context context, ArrayList<SmsMessage> messages) {
        super(context, 0, messages);
        this.context = context;
        this.messages = messages;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.item_sms, null, true); 

        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dimbo_Regular.ttf");
    	TextView textFecha = rowView.findViewById(R.id.fecha);
    	TextView textNombre = rowView.findViewById(R.id.nombre);
    	TextView textMensaje = rowView.findViewById(R.id.mensaje);

    	textFecha.setTypeface(myTypeface);
    	textNombre.setTypeface(myTypeface);

    	// getFormattedDate parses the stored timestamp as a number of milliseconds, so each
    	// message must hold a numeric timestamp or building its row throws.
    	textFecha.setText(messages.get(position).getFormattedDate());
    	textNombre.setText(messages.get(position).getName());
    	textMensaje.setText(messages.get(position).getBody());

        return rowView;
    }
}
