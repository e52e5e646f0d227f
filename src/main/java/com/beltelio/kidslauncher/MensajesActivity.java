/*
 * Shows the device's SMS inbox in a list, hiding any message whose id appears, one per line, in a
 * private file. It also offers shortcut bubbles to a configured messaging app and a configured SMS
 * app. onCreate reads the inbox through the SMS content provider, reads the hidden-id file,
 * filters the messages and binds the result to MessageAdapter. It also stores the current inbox
 * count under "smss" in LauncherPrefs. onStart recomputes bubble visibility, the messaging app's
 * label and icon, the pro banner and the background from the same preferences each time the screen
 * becomes visible. The messaging bubble opens the chosen app only when versionLauncher is KIDSPRO;
 * otherwise it opens PasswordtoBuyActivity.
 */
package com.beltelio.kidslauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MensajesActivity extends Activity {
	
    ListView listView; 
    MessageAdapter adapter; 
	ArrayList<SmsMessage> messages; 
	ArrayList<String> deletedSmsIds; 
    ArrayList<SmsMessage> filteredMessages; 
    Context context;
    RelativeLayout rootLayout;
    TextView newMessageText;
    TextView appMessagingText;
    RelativeLayout appMessagingLayout;
    RelativeLayout newMessageLayout;
    ImageView appMessagingIcon;
    ImageView smsIcon;
    LinearLayout bubblesLayout;
    ImageView proBanner;
	public String deletedFileName = "deletedSMSlauncher.txt";
 
	/**
	 * Counts every row in the inbox with its own provider query. It returns 0 when the provider
	 * gives no cursor, and closes the cursor in finally even if getCount throws.
	 */
	private int countInboxSms() {     
		Uri uri = Uri.parse("content://sms/inbox/"); 
		Cursor cursor = getContentResolver().query(uri, null, null, null, null); 
		int count = 0;   
		if (cursor != null) {  
			try {    
				count = cursor.getCount();
				} finally {    
					cursor.close();
				}
		} 
		return count; 
	} 
	
	/**
	 * Builds one SmsMessage per inbox row, newest first because of the "date DESC" sort. Each
	 * field is copied as the raw column string, so timestamps stay millisecond strings and the
	 * status stays the read flag text.
	 */
	public ArrayList<SmsMessage> loadInboxMessages() { 
    	
	    ArrayList<SmsMessage> textMessages = new ArrayList<SmsMessage>(); 
	    Uri uri = Uri.parse("content://sms/inbox");   
	    
	    // Indicamos el nombre de las columnas de la base de datos que queremos incluir
	    String columns[] = { "_id", "address", "person", "body", "read",  "date", "type" };   
	    
	    // Cursor "c" sobre la consulta
	    Cursor c = getContentResolver().query(uri, columns, null, null, "date DESC"); 
	    	    
	    String contactoText = "";
	    String direccionText = "";
	    String messageText = "";
	    String typeText = "";
	    String timeText = "";
	    int totalSMS = 0; 
	    String leido = "";
	    String idText = "";
	                          	    
	    if (c != null) try { 
	      totalSMS = c.getCount();
	      
	      
	      // On an empty cursor moveToFirst is false and the loop is skipped, so an empty list is
	      // returned. Otherwise the loop runs getCount times, and the moveToNext at its end
	      // advances one row per pass.
	      if (c.moveToFirst()) { 
	        for (int j = 0; j < totalSMS; j++) { 
	          
	          direccionText = c.getString(c.getColumnIndexOrThrow("address"));
	          
	          messageText = c.getString(c.getColumnIndexOrThrow("body"));
	          
	          leido = c.getString(
	              c.getColumnIndex("read"));
	          
	          timeText = c.getString(c.getColumnIndexOrThrow("date"));
	          
	          contactoText = c.getString(c.getColumnIndexOrThrow("person"));
	          
	          String type = c.getString(c.getColumnIndexOrThrow("type") );
	          boolean isReceivedSMS = false;
	          // Any type string containing "1" becomes folder "inbox" and anything else becomes
	          // "sent". For example, type "1" gives inbox and type "2" gives sent.
	          if (type.contains("1")) {
	              isReceivedSMS = true;
	          } 	           
	          typeText = "sent";
	          if (isReceivedSMS) {
	        	  typeText = "inbox";  
	          }
	          
	          idText = c.getString(c.getColumnIndexOrThrow("_id"));
	          
	          SmsMessage textMessage = new SmsMessage();
	          textMessage.setId( idText );
	          textMessage.setPhone( direccionText );
	          textMessage.setBody( messageText );
	          textMessage.setStatus( leido );
	          textMessage.setTimestamp( timeText );
	          textMessage.setName( contactoText );
	          textMessage.setFolder( typeText );
	          
	          textMessages.add( textMessage );
	          	       	    	      
	          c.moveToNext();
	        }
	        
	      }
	      
	      
	} finally {
    
	// The close sits in the finally block so that it runs even when reading a row throws.
	if (c != null) 
		c.close();
	}
    	    	
	    return textMessages;
	}
	
	
	/**
	 * Reads deletedFileName from app-private storage, trimming each line. Any failure, including a
	 * file that does not exist yet, is only logged, and the lines read so far are returned, so the
	 * result may be empty but is never null.
	 */
	public ArrayList<String> readDeletedSmsList(Context context) {
		
		ArrayList<String> lista = new ArrayList<String>();
		InputStreamReader archivo = null;		
		try {
			archivo = new InputStreamReader(
					openFileInput(deletedFileName));
			BufferedReader br = new BufferedReader(archivo);
			String linea = br.readLine();
			while (linea != null) {
				lista.add(linea.trim());
				linea = br.readLine();
			}
			} catch(Exception e) {
			    Log.e("ERROR", "Error al leer fichero desde memoria interna");  
			} finally {
		    if (archivo != null) {
		        try {
					archivo.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
		    }
		}

		
		return lista;
	}
	
	
	 
	/**
	 * Returns the messages whose id is not in deletedSmsIds. When that list is null or empty, the
	 * same messages list object is returned rather than a copy.
	 */
	public ArrayList<SmsMessage> filterMessages() {
		 
		ArrayList<SmsMessage> lista = new ArrayList<SmsMessage>();
		
		if ( this.deletedSmsIds == null ) {
			 lista = messages;			 
			 return lista;
		 }
		
		if ( this.deletedSmsIds.size() == 0 ) {
			lista = messages;
			 
			return lista;
		}
		
		 // The scan keeps message order and uses ArrayList.contains, so the cost grows with
		 // messages times hidden ids. For example, ids 5, 6 and 7 with hidden ["6"] return 5 and
		 // 7.
		 for (int i = 0; i < messages.size(); i++) {
			 if ( !this.deletedSmsIds.contains( messages.get(i).getId() ) ) {
				 lista.add(messages.get(i));
			 }
    
		}
		 
		 return lista;
		 
	}
	
	/**
	 * Builds the views and listeners, loads and filters the messages, and records the inbox count.
	 * The three loading steps must run in order, because filterMessages reads the messages and
	 * deletedSmsIds fields that the two calls before it set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mensajes);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
		rootLayout = (RelativeLayout) findViewById(R.id.layoutfondo);
		
		this.context = this;
		
		this.bubblesLayout = (LinearLayout) findViewById(R.id.parteglobos);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Dimbo_Regular.ttf");
		
		this.newMessageText = (TextView) findViewById(R.id.txtmensajenuevo);
		this.appMessagingText = (TextView) findViewById(R.id.txtappmensajeria);		
		this.appMessagingLayout = (RelativeLayout) findViewById(R.id.appmensajeria);
		this.newMessageLayout = (RelativeLayout) findViewById(R.id.mensajenuevo);
		this.appMessagingIcon = (ImageView) findViewById(R.id.imagenappmensajeria);
		this.smsIcon = (ImageView) findViewById(R.id.imagenappsms);
		this.smsIcon.setImageResource( R.drawable.nuevo_msj );
		
		this.newMessageText.setTypeface(font);
		this.appMessagingText.setTypeface(font);
		
		this.proBanner = (ImageView) findViewById(R.id.bandapro);
		
		
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(
	            "LauncherPrefs", Context.MODE_PRIVATE);
	    // Read once here and captured by the click listener, so a later change to "appmensajeria"
	    // reaches the click only after the activity is recreated. onStart re-reads it only for the
	    // label.
	    final String appMessagingPackage = prefs.getString("appmensajeria", "").trim();

		this.appMessagingLayout.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        
		    	Intent launchIntent = null;
		    	
		    	SharedPreferences prefs = getApplicationContext().getSharedPreferences(
		    	        "LauncherPrefs", Context.MODE_PRIVATE);
		    	// A missing version counts as KIDSLITE, and only a case-insensitive "KIDSPRO"
		    	// launches the chosen app directly.
		    	String version = prefs.getString("versionLauncher", "KIDSLITE" );
		    	
		    	if (version.equalsIgnoreCase("KIDSPRO")) {
		    		launchIntent = getPackageManager().getLaunchIntentForPackage( appMessagingPackage );
		    	} else {
		    		launchIntent = new Intent(MensajesActivity.this, PasswordtoBuyActivity.class);
		    	}
		    	
		      	
		        // getLaunchIntentForPackage can return null, for example for a package with no
		        // launcher activity, and then the tap does nothing.
		        if (launchIntent != null) startActivity(launchIntent);
		        
		        	        	    	
		    }
		});
		
		this.newMessageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				SharedPreferences prefs = getApplicationContext().getSharedPreferences(
			    	    "LauncherPrefs", Context.MODE_PRIVATE);
				// Read at tap time, so the latest setting is always used.
				String appSmsPackage = prefs.getString("appsms", "").trim();
				
				// An empty or uninstalled SMS package shows a 2000 ms notice instead of starting
				// anything.
				if ( appSmsPackage.equalsIgnoreCase("") || (! LauncherUtils.isPackageInstalled( appSmsPackage, v.getContext() )  )) {
					
					LauncherUtils.showTimedMessageWithDuration( v.getContext(), getResources().getString( R.string.noappindicadasettings), R.drawable.nocalls, 2000);
					
				} else {
						// The "sms:" VIEW intent is pinned with setPackage, so only the configured
						// app can receive it.
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("sms:"));
						i.setPackage(appSmsPackage);
						startActivity(i);
								
				}
				
								
			}
		});
		
				
		
		this.messages = this.loadInboxMessages();
						
		this.deletedSmsIds = this.readDeletedSmsList(context);
			
		this.filteredMessages = this.filterMessages();
		
		prefs = getApplicationContext().getSharedPreferences(
	            "LauncherPrefs", Context.MODE_PRIVATE);
		// Clears the first-time SMS flag the first time this screen is created; later visits find
		// it false and skip the write.
		if (prefs.getBoolean("smsprimero", true)) {
			
			prefs.edit().putBoolean( "smsprimero", false ).apply();
			
		}
		
		// This count covers the whole inbox, including hidden messages. For example, 10 inbox
		// messages with 3 hidden ids show 7 in the list but store 10 under "smss".
		long numSms = this.countInboxSms();
		// Guardar el numero de SMS anterior
		prefs = getApplicationContext().getSharedPreferences(
			    "LauncherPrefs", Context.MODE_PRIVATE);
		
		prefs.edit().putLong( "smss", numSms ).apply();
		
		listView = (ListView) findViewById( R.id.listamensajes );
		
		adapter = new MessageAdapter(context, this.filteredMessages);
		listView.setAdapter( adapter );
		
		// With no visible messages the list stays empty and a 3000 ms notice explains it.
		if (this.filteredMessages == null || this.filteredMessages.size() == 0) {
			LauncherUtils.showTimedMessageWithDuration( context, getResources().getString( R.string.nomensajes ), R.drawable.nosms, 3000);
			
		}
		
	}
	
	/**
	 * Runs on every return to the screen, so changes made in settings take effect without
	 * recreating the activity.
	 */
	@Override
	protected void onStart() {

		super.onStart();
		
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(
			    "LauncherPrefs", Context.MODE_PRIVATE);
		boolean visibilityAppMensajeria = prefs.getBoolean("appmensajeriaboolean", false);
		 
		prefs = getApplicationContext().getSharedPreferences(
			    "LauncherPrefs", Context.MODE_PRIVATE);
		final String appMessagingPackage = prefs.getString("appmensajeria", "").trim();
		
		prefs = getApplicationContext().getSharedPreferences(
			    "LauncherPrefs", Context.MODE_PRIVATE);
		boolean visibilityAppSms = prefs.getBoolean("smsboolean", false);
		 		
		 
		// All three views start visible and are then narrowed by the preference flags below.
		this.bubblesLayout.setVisibility( View.VISIBLE );
		this.appMessagingLayout.setVisibility( View.VISIBLE );
		this.newMessageLayout.setVisibility( View.VISIBLE );
		
			
		
		// With both flags off the whole bubble row is gone. The inner layouts keep their
		// visibility, and in this branch the pro banner keeps whatever visibility it already had.
		if (!visibilityAppMensajeria && !visibilityAppSms) {
			
			this.bubblesLayout.setVisibility( View.GONE );			
			
		} else {
			
			this.bubblesLayout.setVisibility( View.VISIBLE );
			this.appMessagingLayout.setVisibility( View.VISIBLE );
			this.newMessageLayout.setVisibility( View.VISIBLE );
							
		
			// The messaging bubble needs both its flag and a non-empty package name.
			if (visibilityAppMensajeria && !appMessagingPackage.equalsIgnoreCase("")) {
				
				this.appMessagingLayout.setVisibility( View.VISIBLE );
				
				// Obtener labels de apps seleccionadas				
		    	final PackageManager pm = getApplicationContext().getPackageManager();
		    	
		    	String appLabel = "";
		    	Drawable appIcon = null;
		    		    		
		    	ApplicationInfo ai;
		    	    	
		    	try {
		    	    // An uninstalled package throws NameNotFoundException, so the label becomes
		    	    // "?" and the default icon is used.
		    	    ai = pm.getApplicationInfo(appMessagingPackage, 0);
		    	} catch (final PackageManager.NameNotFoundException e) {
		    	    ai = null;
		    	}
		
		    	appLabel = (String)(ai != null ? pm.getApplicationLabel(ai) : "?");
		    	appIcon = ai != null ? pm.getApplicationIcon( ai ) : null;
		    	
		    	this.appMessagingText.setText( appLabel.toUpperCase() );
		    	
		    	if (appIcon != null) {
		    		this.appMessagingIcon.setImageDrawable(appIcon);
		    	} else {
		    		this.appMessagingIcon.setImageResource(R.drawable.icono_app);
		    	}
								
			} else {
				this.appMessagingLayout.setVisibility( View.GONE );
			}				
			
			if (visibilityAppSms) {
				
				this.newMessageLayout.setVisibility( View.VISIBLE );
				this.newMessageText.setText( getResources().getString( R.string.anhadirmensaje ) );												
			} else {
				this.newMessageLayout.setVisibility( View.GONE );
			}
			
			
			
			prefs = getApplicationContext().getSharedPreferences(
		    	    "LauncherPrefs", Context.MODE_PRIVATE);
		    	String version = prefs.getString("versionLauncher", "KIDSLITE" );
		    	
		    // The banner is hidden only for KIDSPRO.
		    if (version.equalsIgnoreCase("KIDSPRO")) {
		    	this.proBanner.setVisibility( View.GONE );
		    } else {
		    	this.proBanner.setVisibility( View.VISIBLE );
		    }
						
		}
		
		// Establecer fondo de la aplicacion		
	    prefs = getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE);
	    // "fondo" holds a drawable resource id, and R.drawable.fondo is the default when none has
	    // been saved.
	    int idFondo = prefs.getInt("fondo", R.drawable.fondo);
	    rootLayout.setBackgroundResource( idFondo );
		
		
		
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Log.d("Focus debug", "Focus changed !");

        // Whenever the window loses focus, ACTION_CLOSE_SYSTEM_DIALOGS is broadcast so that open
        // system dialogs are dismissed and this screen stays in front.
        if(!hasFocus) {
           Log.d("Focus debug", "Lost focus !");

            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
	}
	
	
	
}
