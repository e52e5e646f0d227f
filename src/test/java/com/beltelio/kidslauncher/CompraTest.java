/*
 * Robolectric tests for buying a subscription: the password gate that leads to BillingActivity,
 * BillingActivity with no billing service, with no network, and with an in-process Store bound as
 * the billing service. setUp stores a phone number, a licence account and the unlock password
 * "1234" in LauncherPrefs, and the billing screen shows the first two.
 */
package com.beltelio.kidslauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompraTest {
    Application app;
    SharedPreferences prefs;

    /** A test's own store that sells the three subscriptions; buyIntent false answers without one. */
    static class Store extends IInAppBillingService.Stub {
        /**
         * When false, getBuyIntent answers success without a BUY_INTENT, which the activity
         * reports as already bought.
         */
        boolean buyIntent = true;
        /**
         * Records the last sku requested, so a test can check which tile asked for which
         * subscription.
         */
        String askedFor;

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : new String[]{"suscripcion1a", "suscripcion2a", "suscripcion5a"}) {
                // The price uses character 11 of the sku, its digit: "suscripcion1a" gives "1,99
                // €" and "suscripcion5a" gives "5,99 €".
                details.add("{\"productId\":\"" + sku + "\",\"price\":\"" + sku.charAt(11) + ",99 €\"}");
            }
            Bundle answer = new Bundle();
            // RESPONSE_CODE 0 and DETAILS_LIST of JSON strings follow the in-app billing service's
            // reply format.
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            askedFor = sku;
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            // The pending intent wraps an arbitrary intent; the activity only needs something it
            // can send for a result.
            if (buyIntent) answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy"), 0));
            return answer;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("LauncherPrefs", 0);
        prefs.edit().putString("tl", "+34600123123").putString("accountlicencia", "ana@example.com").putString("desbloqueo", "1234").commit();
    }

    BillingActivity openBilling(Store store) {
        if (store != null) {
            // Robolectric answers a bind with this exact intent by connecting to the given Store;
            // with no store nothing binds.
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), store);
        }
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        // Idling the main looper delivers the service connection and any posted loading before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        return billing;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rightPasswordOpensTheShop() {
        PasswordtoBuyActivity lock = Robolectric.buildActivity(PasswordtoBuyActivity.class).setup().get();
        ((EditText) lock.findViewById(R.id.pass)).setText("0000");
        lock.findViewById(R.id.aceptar).performClick();
        assertEquals(app.getString(R.string.passincorrecto), TestApps.shownMessage());
        ((EditText) lock.findViewById(R.id.pass)).setText("1234");
        lock.findViewById(R.id.aceptar).performClick();
        // The shop is started after a delay, so one second is run off the looper before the
        // started activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BillingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void standInStoreSellsNothing() {
        BillingActivity billing = openBilling(null);
        assertEquals("+34600123123", text(billing, R.id.txtnumTLF));
        assertEquals("ana@example.com", text(billing, R.id.txtcuentaMAIL));
        // With no billing service the price stays hidden, and tapping a tile sends no purchase
        // request and shows no toast.
        assertEquals(View.GONE, billing.findViewById(R.id.txt1_2).getVisibility());
        billing.findViewById(R.id.suscripcion1).performClick();
        assertNull(shadowOf(billing).getLastIntentSenderRequest());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void noNetworkSaysSo() {
        // A null active network makes the screen show its no-connection message in the dialog's
        // detail field.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        openBilling(null);
        assertEquals(app.getString(R.string.noconexioninternet), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.detalle)).getText().toString());
    }

    @Test
    public void storeSellsTheSubscriptionAndThePurchaseIsKept() {
        Store store = new Store();
        BillingActivity billing = openBilling(store);
        // Prices are taken from the store's details: the first tile shows "1,99 €" and the third
        // shows "5,99 €".
        assertEquals("1,99 €", text(billing, R.id.txt1_2));
        assertEquals("5,99 €", text(billing, R.id.txt3_2));

        billing.findViewById(R.id.suscripcion2).performClick();
        assertEquals("suscripcion2a", store.askedFor);
        ShadowActivity.IntentSenderRequest request = shadowOf(billing).getLastIntentSenderRequest();
        // The purchase is launched with request code 1002, and the result below is fed back with
        // that same code.
        assertEquals(1002, request.requestCode);

        // Starting from KIDSLITE shows that a successful result upgrades the version to KIDSPRO
        // and stores the purchase JSON as the last subscription.
        prefs.edit().putString("versionLauncher", "KIDSLITE").commit();
        String purchase = "{\"productId\":\"suscripcion2a\"}";
        shadowOf(billing).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", purchase));
        assertEquals(purchase, prefs.getString("ultimasuscripcion", ""));
        assertEquals("KIDSPRO", prefs.getString("versionLauncher", ""));

        store.buyIntent = false;
        billing.findViewById(R.id.suscripcion1).performClick();
        // A reply with no buy intent shows the already-bought toast.
        assertEquals(app.getString(R.string.yacomprada), ShadowToast.getTextOfLatestToast());
    }
}
