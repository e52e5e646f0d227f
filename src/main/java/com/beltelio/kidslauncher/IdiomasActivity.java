/*
 * Lets the user pick one of seven languages from a single-choice list and apply it. onCreate
 * builds the list from three parallel arrays of flag images, language codes and label strings. The
 * accept button reads the adapter's selected position, sets the app locale to the code at that
 * index, returns to the main activity and then finishes.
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

public class IdiomasActivity extends Activity {
	Context context;
	Activity activity;
	Button acceptButton;
	ListView languageList;
	ArrayList<String> languageCodes = new ArrayList<String>();
	ArrayList<AppInfo2> languages = new ArrayList<AppInfo2>();
	LanguageAdapter languageAdapter;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_idiomas);

		context = this;
		activity = this;

		acceptButton = (Button)findViewById(R.id.aceptarboton);
		Typeface dimbo = Typeface.createFromAsset(context.getAssets(), "fonts/Dimbo_Regular.ttf");
        acceptButton.setTypeface(dimbo);

        languageList = (ListView)findViewById(R.id.listaidiomas);
        languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The three arrays are parallel: index 0 holds the gal flag, the gl code and the gallego
        // label, and so on through index 6.
        int[] flags = new int[]{R.drawable.gal, R.drawable.esp, R.drawable.eng, R.drawable.fra, R.drawable.ger, R.drawable.ita, R.drawable.ptg};
        // This local array shadows the field of the same name, and the click listener below reads
        // this local one.
        String[] languageCodes = new String[]{"gl", "es", "en", "fr", "de", "it", "pt"};
        int[] languageLabels = new int[]{R.string.gallego, R.string.castellano, R.string.ingles, R.string.frances, R.string.aleman, R.string.italiano, R.string.portugues};
        languageAdapter = new LanguageAdapter(context, flags, languageCodes, languageLabels);

        languageList.setAdapter(languageAdapter);

        acceptButton.setOnClickListener(new View.OnClickListener() {                
            @Override
            public void onClick(View v) {
            	// -1 means nothing is selected, and the second check keeps the index inside the
            	// codes array. finish runs in every case, so pressing accept with no choice just
            	// closes the screen.
            	if(languageAdapter.selectedPosition != -1){
            		if(languageAdapter.selectedPosition <languageAdapter.codes.length){
                		LauncherUtils.setAppLocale(languageCodes[languageAdapter.selectedPosition], v.getContext());
						LauncherUtils.returnToMainActivity(activity);
                	}
            	}

				finish();
            }
        });
    }
}
