/*
 * Shows the stored licence details and three in-app subscription products, binds to the Play
 * billing service, and starts purchases through it. onCreate reads the saved preferences, hides
 * the price views and binds the service; once the connection arrives, loadPrices fills in and
 * reveals the price of each product it gets back. Each of the three product panels queries its own
 * product, builds a buy intent carrying a payload string and launches it with its own request
 * code, 1001 to 1003. onActivityResult picks up those codes and records the purchase in the shared
 * preferences, and onDestroy releases the service binding.
 */
package com.beltelio.kidslauncher;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.beltelio.utils.IabHelper.IabHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingActivity extends Activity {
	/**
	 * Set only by the service connection callbacks: non-null after onServiceConnected and null
	 * again after onServiceDisconnected. loadPrices and the three click handlers call it directly.
	 */
	IInAppBillingService billingService;
    ServiceConnection serviceConnection;
	IabHelper iabHelper;
	Context context;
	LinearLayout billingLayout;
	/**
	 * currentDate is today as yyyy-MM-dd, set in onCreate. The other values are copies of
	 * LauncherPrefs entries read once in onCreate, so later edits to those preferences are not
	 * seen until the activity is created again.
	 */
	String currentDate,message,licenseAccount,expiryDate,tapCode,phoneNumber,logTag="Billing Android";
	ScrollView globalScrollView;
    TextView phoneLabelView, proLabelView, accountLabelView, phoneValueView, proValueView, accountValueView,
            item1TextView, item1PriceView, item2TextView, item2PriceView, item3TextView, item3PriceView, personalizedTextView;

    /**
     * Prices as returned by the billing service, already formatted for display; each stays empty
     * until loadPrices finds its product in the response.
     */
    String item1Price = "",item2Price = "",item3Price = "";

    /**
     * Product IDs sent to the billing service; loadPrices and the click handlers compare the
     * productId of each response entry against these exact strings.
     */
    String item1String = "suscripcion1a";
    String item2String = "suscripcion2a";
    String item3String = "suscripcion5a";

    RelativeLayout item1Layout;
	RelativeLayout item2Layout;
	RelativeLayout item3Layout;

	/**
	 * Returns true whenever the connectivity service reports an active network entry; it does not
	 * check whether that network is connected. Its callers use the result only to decide whether
	 * to show the no-internet message.
	 */
	public static boolean isNetworkAvailable(Context context){
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}
	
	/**
	 * Asks the billing service for the details of all three products in one call and shows each
	 * returned price in its matching view. The worker thread hands the work straight back to the
	 * UI thread, so both the billing call and the view updates run on the main thread. It is
	 * called from onServiceConnected, just after billingService has been set.
	 */
	public void loadPrices(){
    	//Cargar los precios de los items
        new Thread(new Runnable() {
                public void run(){
                    runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    try {

                                        //DECLARACION DE ARRAY CON LAS SKUs DE LOS PRODUCTOS
                                        ArrayList skuList = new ArrayList();
                                        skuList.add(item1String);
                                        skuList.add(item2String);
                                        skuList.add(item3String);
                                        Bundle querySkus = new Bundle();
                                        // ITEM_ID_LIST is the bundle key from which the service
                                        // reads the requested product IDs.
                                        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                                        // 3 is the billing API version and inapp the product type;
                                        // the click handlers use the same pair for their buy
                                        // intents, so a product priced here can be bought there.
                                        Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
                                        int response = skuDetails.getInt("RESPONSE_CODE");
                                        // 0 is the service's OK code. DETAILS_LIST then holds one
                                        // JSON string per product the service knows, which may be
                                        // fewer than the three requested. Any other code leaves
                                        // all three price views hidden.
                                        if (response == 0) {
                                            ArrayList responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                                            for(Object thisResponse: responseList){
                                                JSONObject object = new JSONObject((String) thisResponse);
                                                String sku = object.getString("productId");
                                                String precio= object.getString("price");
                                                // Entries are matched by productId rather than by
                                                // position, so the response order does not matter,
                                                // and an entry with an unknown ID is ignored.
                                                if (sku.equals(item1String)) {
                                                    item1Price = precio; //valor de suscripcion1
                                                    item1PriceView.setVisibility(View.VISIBLE);
                                                    item1PriceView.setText(item1Price);
                                                }else if (sku.equals(item2String)) {
                                                    item2Price = precio; //valor de suscripcion2
                                                    item2PriceView.setVisibility(View.VISIBLE);
                                                    item2PriceView.setText(item2Price);
                                                }else if (sku.equals(item3String)) {
                                                    item3Price = precio; //valor de suscripcion5
                                                    item3PriceView.setVisibility(View.VISIBLE);
                                                    item3PriceView.setText(item3Price);
                                                }
                                            }
                                        }
                        			}catch(RemoteException e){
                        				e.printStackTrace();
										
									}catch(JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }).start();
    }
	
	/**
	 * Parses both strings as yyyy-MM-dd and returns false when the first date is earlier than or
	 * equal to the second, and true when it is later. For example, a first date one day after the
	 * second gives true, and the same day gives false. If either string fails to parse, the
	 * starting value true is returned.
	 */
	public boolean isDateOnOrAfter(String isDate, String shouldBeBeforeOrEqualDate) {
        boolean out = true;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date1 = formatter.parse(isDate);
            Date date2 = formatter.parse(shouldBeBeforeOrEqualDate);
            if( date1.before(date2) || date1.equals(date2) ){
            	out = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
         
        return out;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1001, 1002 and 1003 are the request codes the three product panels pass to
        // startIntentSenderForResult; results with any other code are ignored.
        if(requestCode >= 1001 && requestCode <= 1003) {
            //DATOS DEL INTERCAMBIO
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == Activity.RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData); //TODOS LOS DATOS DE LA COMPRA
                    Toast.makeText(getApplicationContext(), "PurchaseData: " + jo.toString(), Toast.LENGTH_LONG).show();


                    // Reads the stored expiry date, falling back to today when none is saved.
                    String fechaCaducidadLocal = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("fechacaducidadlauncher", currentDate);
                    // Marks the purchase as not yet sent to the server, keeps its raw JSON and
                    // switches the launcher version to KIDSPRO. commit writes these values
                    // synchronously before returning.
                    getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).edit()
                            .putBoolean("enviadasuscripcionservidor", false)
                            .putString("ultimasuscripcion", purchaseData)
                            .putString("versionLauncher", "KIDSPRO").commit();
                    isDateOnOrAfter(currentDate, fechaCaducidadLocal);
                } catch (Exception e) {
                    // Unparseable purchase data fails at the JSON step, before the preferences are
                    // written, so in that case they stay unchanged.
                    e.printStackTrace();
                }
            }
        }

	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects a window feature request made
        // after the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_billing);
        
        Typeface dimbo = Typeface.createFromAsset(getAssets(), "fonts/Dimbo_Regular.ttf");

        globalScrollView = (ScrollView) findViewById(R.id.layoutfondo);
        context = this;
        // Each preference is read once here, and a missing key gives an empty string, except tap,
        // which has its own default.
        message = context.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("mgs", "");
        licenseAccount = context.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("accountlicencia", "");
        expiryDate = context.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("fechacaducidadlauncher", "");
        phoneNumber = context.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("tl", "");
        tapCode = context.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("tap", "TAP_KEY_PLACEHOLDER");

        //FECHA ACTUAL
        Date date = Calendar.getInstance().getTime();
        // Today's date, in the same yyyy-MM-dd form that isDateOnOrAfter parses and that the buy
        // payload carries.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = dateFormat.format(date);//DATE.NOW

        phoneLabelView = (TextView)findViewById(R.id.txtnumTLF);
        proLabelView = (TextView)findViewById(R.id.txtverPRO);
        accountLabelView = (TextView)findViewById(R.id.txtcuentaMAIL);

        phoneValueView = (TextView)findViewById(R.id.numTLF);
        proValueView = (TextView)findViewById(R.id.verPRO);
        accountValueView = (TextView)findViewById(R.id.cuentaMAIL);

        phoneLabelView.setTypeface(dimbo);
        proLabelView.setTypeface(dimbo);
        accountLabelView.setTypeface(dimbo);

        phoneValueView.setTypeface(dimbo);
        proValueView.setTypeface(dimbo);
        accountValueView.setTypeface(dimbo);

        billingLayout = (LinearLayout)findViewById(R.id.billing);
        billingLayout.setVisibility(View.GONE);


        String tlfreg = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("tl", "");
        String mailcuenta = getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("accountlicencia", "");
        // Hides the phone and account rows when both stored values match one fixed phone and
        // account pair.
        if(tlfreg.equalsIgnoreCase("+99999999999") && mailcuenta.equalsIgnoreCase("demo@demo.example")){
            phoneValueView.setVisibility(View.INVISIBLE);
            accountValueView.setVisibility(View.INVISIBLE);
            phoneLabelView.setVisibility(View.INVISIBLE);
            accountLabelView.setVisibility(View.INVISIBLE);

        }
        // The stored phone number and account are written into the label views, which are the ones
        // hidden above for that fixed pair.
        phoneLabelView.setText(getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("tl", ""));

        // The PRO label and its value are hidden on this screen.
        proLabelView.setVisibility(View.GONE);
        proValueView.setVisibility(View.GONE);

        accountLabelView.setText(getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("accountlicencia", ""));


        // The billing interface can be used only between these two callbacks, and prices are
        // requested as soon as it arrives.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service); //Convierte el IBinder servicio a IInAppBillingService interfaz.
                loadPrices();
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null; //Libera los recursos
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND"); //Declara el "intento implícito" (implicit intent). Este será tradado por el Google Play Store.
        serviceIntent.setPackage("com.android.vending"); //Marca que el intento (intent) debe ser tradado por el Google Play Store.
        // Bound through the application context to match the unbind in onDestroy. The connection
        // callback runs on the main thread after onCreate returns, so the price views found below
        // are already assigned when loadPrices uses them.
        getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        item1TextView = (TextView)findViewById(R.id.txt1_1);
        item1PriceView = (TextView)findViewById(R.id.txt1_2);
        item2TextView = (TextView)findViewById(R.id.txt2_1);
        item2PriceView = (TextView)findViewById(R.id.txt2_2);
        item3TextView = (TextView)findViewById(R.id.txt3_1);
        item3PriceView = (TextView)findViewById(R.id.txt3_2);
        personalizedTextView = (TextView)findViewById(R.id.txtSuscripciones);
        item1TextView.setTypeface(dimbo);
        item1PriceView.setTypeface(dimbo);
        item2TextView.setTypeface(dimbo);
        item2PriceView.setTypeface(dimbo);
        item3TextView.setTypeface(dimbo);
        item3PriceView.setTypeface(dimbo);
        personalizedTextView.setTypeface(dimbo);

        // Each price view stays hidden until loadPrices receives a price for its product.
        item1PriceView.setVisibility(View.GONE);
        item2PriceView.setVisibility(View.GONE);
        item3PriceView.setVisibility(View.GONE);


        item1Layout = (RelativeLayout)findViewById(R.id.suscripcion1);
        item2Layout = (RelativeLayout)findViewById(R.id.suscripcion2);
        item3Layout = (RelativeLayout)findViewById(R.id.suscripcion3);





        // Buys the first product. It checks the network, queries that single product again and, if
        // the service returns it, requests a buy intent and launches it with request code 1001.
        // The payload joins seven fields with <::>: a fixed tag, the product ID, its price, the
        // stored expiry date, today's date, the phone number and the account, giving
        // inap1a<::>suscripcion1a<::>price<::>expiry<::>today<::>phone<::>account.
        item1Layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	// Without a network only the message is shown, and the purchase steps below still
            	// run.
            	if(!BillingActivity.isNetworkAvailable(context)){    					
					LauncherUtils.showImageTextMessage(context, "",R.drawable.nointernet, context.getResources().getString(R.string.noconexioninternet));
				}

                ArrayList skuList = new ArrayList();
                skuList.add(item1String);
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                try {
                	Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
	                int response = skuDetails.getInt("RESPONSE_CODE");
	                if (response == 0) {
	                    ArrayList responseList = skuDetails.getStringArrayList("DETAILS_LIST");
	                    for(Object thisResponse: responseList){
	                        JSONObject object = new JSONObject((String) thisResponse);
	                        String sku = object.getString("productId");
	                        String precio = object.getString("price");
	                        if (sku.equals(item1String)) {
	                        	Bundle buyIntentBundle = null;
	                            // Each field is concatenated as it is, so an empty preference
	                            // value leaves an empty slot between two separators.
	                            buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), sku, "inapp", "inap1a<::>" + sku + "<::>" + precio + "<::>" + expiryDate + "<::>" + currentDate + "<::>" + phoneNumber + "<::>" + licenseAccount);

	                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	                            // When the bundle has no BUY_INTENT, the yacomprada text is shown;
	                            // no other response value in the bundle is read.
	                            if(pendingIntent == null){
	                            	Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.yacomprada), Toast.LENGTH_LONG).show();
	                            }else{
	                            	// The result comes back to onActivityResult with code 1001;
	                            	// the empty Intent and the three zeros add no fill-in data or
	                            	// flags.
	                            	startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
	                            }
	                        }
	                    }
	                }
                }catch (RemoteException e) {
                	// Every failure in this handler is only printed and logged, and nothing is
                	// shown to the user.
                	e.printStackTrace();
					Log.e("CONEX ERROR (billing)", e.getMessage());
                }catch (JSONException e) {
                	e.printStackTrace();
                	Log.e("JSON ERROR (billing)", e.getMessage());
                }catch(IntentSender.SendIntentException e){
                	e.printStackTrace();
                	Log.e("JSON ERROR (billing)", e.getMessage());
                }
            }
        });
        
        // Same flow as the first panel, for the second product, with payload tag inap2a and
        // request code 1002.
        item2Layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	if(!BillingActivity.isNetworkAvailable(context)){    					
					LauncherUtils.showImageTextMessage(context, "",R.drawable.nointernet, context.getResources().getString(R.string.noconexioninternet));
				}

                ArrayList skuList = new ArrayList();
                skuList.add(item2String);
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                Bundle skuDetails;
				try {
					skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
					int response = skuDetails.getInt("RESPONSE_CODE");
	                if (response == 0) {
	                    ArrayList responseList = skuDetails.getStringArrayList("DETAILS_LIST");
	                    for(Object thisResponse: responseList){
	                        JSONObject object = new JSONObject((String) thisResponse);
	                        String sku = object.getString("productId");
	                        String precio = object.getString("price");
	                        if (sku.equals(item2String)) {
	                        	Bundle buyIntentBundle = null;
	                            buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), sku, "inapp", "inap2a<::>" + sku + "<::>" + precio + "<::>" + expiryDate + "<::>" + currentDate + "<::>" + phoneNumber + "<::>" + licenseAccount);

	                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	                            if(pendingIntent == null){
	                            	Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.yacomprada), Toast.LENGTH_LONG).show();
	                            }else{
	                            	// 1002 falls inside the range of request codes that
	                            	// onActivityResult handles.
	                            	startIntentSenderForResult(pendingIntent.getIntentSender(), 1002, new Intent(), 0, 0, 0);                                
	                            }
	                        }
	                    }
	                }
				}catch (RemoteException e) {
					e.printStackTrace();
					Log.e("CONEX ERROR (billing)", e.getMessage());
				}catch (JSONException e) {
					e.printStackTrace();
					Log.e("JSON ERROR (billing)", e.getMessage());
				}catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
					Log.e("INTENT ERROR (billing)", e.getMessage());
				}
            }
        });
        
        // Same flow as the first panel, for the third product, with payload tag inap5a and request
        // code 1003.
        item3Layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	if(!BillingActivity.isNetworkAvailable(context)){    					
					LauncherUtils.showImageTextMessage(context, "", R.drawable.nointernet, context.getResources().getString(R.string.noconexioninternet));
				}

                //INTERCAMBIO
                ArrayList skuList = new ArrayList();
                skuList.add(item3String);
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                Bundle skuDetails;
				try {
					skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
	                int response = skuDetails.getInt("RESPONSE_CODE");
	                if (response == 0) {
	                    ArrayList responseList = skuDetails.getStringArrayList("DETAILS_LIST");
	                    for(Object thisResponse: responseList){
	                        JSONObject object = new JSONObject((String) thisResponse);
	                        String sku = object.getString("productId");
	                        String precio = object.getString("price");
	                        if (sku.equals(item3String)) {
	                        	Bundle buyIntentBundle = null;
	                            buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), sku, "inapp", "inap5a<::>" + sku + "<::>" + precio + "<::>" + expiryDate + "<::>" + currentDate + "<::>" + phoneNumber + "<::>" + licenseAccount);
	                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	                            if(pendingIntent == null){
	                            	Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.yacomprada), Toast.LENGTH_LONG).show();
	                            }else{
	                            	startIntentSenderForResult(pendingIntent.getIntentSender(), 1003, new Intent(), 0, 0, 0);                                
	                            }
	                        }
	                    }
	                }
				}catch (RemoteException e) {
					e.printStackTrace();
					Log.e("CONEX ERROR (billing)", e.getMessage());
				}catch (JSONException e) {
					e.printStackTrace();
					Log.e("JSON ERROR (billing)", e.getMessage());
				}catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
					Log.e("JSON ERROR (billing)", e.getMessage());
				}
            }
        });
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // iabHelper is disposed only when it has been set, and it is cleared either way.
        if (iabHelper != null) iabHelper.dispose();
        iabHelper = null;
        // the connection was bound through the application context, so it is released there
        getApplicationContext().unbindService(serviceConnection);
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Repeats the network check each time the activity becomes visible. This includes the
        // first start right after onCreate, which has already set context.
        if(!BillingActivity.isNetworkAvailable(context)){
			LauncherUtils.showImageTextMessage(context, "", R.drawable.nointernet, context.getResources().getString(R.string.noconexioninternet));
		}
    }
}
