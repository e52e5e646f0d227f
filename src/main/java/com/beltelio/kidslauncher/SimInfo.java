/*
 * Reads device identifiers and SIM readiness for up to two SIM slots once, then caches them in a
 * single shared instance. Values start from the standard TelephonyManager calls for one slot and
 * are then replaced by per-slot results from methods looked up by name through reflection. The
 * "Gemini" names are tried first; if either slot's call fails, the plain names are tried with a
 * slot argument. Failures are logged and leave the last values in place.
 */
package com.beltelio.kidslauncher;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class SimInfo
{
    private String deviceIdSlot0;
    private String deviceIdSlot1;
    private boolean simReadySlot0;
    private boolean simReadySlot1;

    private SimInfo()
    {
    }

    /**
     * The context is used only on the first call; later calls return the cached instance without
     * reading the phone state again.
     */
    public static SimInfo getInstance(Context context)
    {
        if (instance == null) {
            instance = new SimInfo();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            // Baseline for slot 0, kept if every reflective lookup fails.
            instance.deviceIdSlot0 = telephonyManager.getDeviceId();
            instance.deviceIdSlot1 = null;
            try {
                // If slot 0 succeeds and slot 1 throws, slot 0 keeps the value read here, and the
                // fallback below then retries both slots.
                instance.deviceIdSlot0 = readDeviceIdForSlot(context, "getDeviceIdGemini", 0);
                instance.deviceIdSlot1 = readDeviceIdForSlot(context, "getDeviceIdGemini", 1);
            } catch (SimLookupException e) {
                e.printStackTrace();
                try {
                    instance.deviceIdSlot0 = readDeviceIdForSlot(context, "getDeviceId", 0);
                    instance.deviceIdSlot1 = readDeviceIdForSlot(context, "getDeviceId", 1);
                } catch (SimLookupException e1) {
                    e1.printStackTrace();
                }
            }

            // Baseline readiness for slot 0, used when no per-slot method works; slot 1 then
            // counts as not ready.
            instance.simReadySlot0 = (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY);
            instance.simReadySlot1 = false;
            try {
                instance.simReadySlot0 = isSimReadyForSlot(context, "getSimStateGemini", 0);
                instance.simReadySlot1 = isSimReadyForSlot(context, "getSimStateGemini", 1);
            } catch (SimLookupException e) {
                e.printStackTrace();
                try {
                    instance.simReadySlot0 = isSimReadyForSlot(context, "getSimState", 0);
                    instance.simReadySlot1 = isSimReadyForSlot(context, "getSimState", 1);
                } catch (SimLookupException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return instance;
    }

    private static String readDeviceIdForSlot(Context context, String methodName, int slot) throws SimLookupException
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Looks up the method on the runtime class of the manager the system returns, so
            // methods declared on a subclass are found; getMethod finds public methods only.
            Class types = Class.forName(telephonyManager.getClass().getName());
            Method method = types.getMethod(methodName, new Class[]{int.class});
            Object ret = method.invoke(telephonyManager, slot);
            if (ret != null) {
                return ret.toString();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflective failure, including a missing method or one that throws, becomes a
            // SimLookupException, so the caller can try the next method name.
            throw new SimLookupException(methodName);
        }
    }

    private static boolean isSimReadyForSlot(Context context, String methodName, int slot) throws SimLookupException
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class types = Class.forName(telephonyManager.getClass().getName());
            Method method = types.getMethod(methodName, new Class[]{int.class});
            Object ret = method.invoke(telephonyManager, slot);
            // The result is turned into text and parsed as an int; a null result counts as not
            // ready, and a non-numeric one fails to parse and becomes a SimLookupException.
            if (ret != null && Integer.parseInt(ret.toString()) == TelephonyManager.SIM_STATE_READY) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SimLookupException(methodName);
        }
    }

    public String getDeviceIdSlot0()
    {
        return deviceIdSlot0;
    }

    public String getDeviceIdSlot1()
    {
        return deviceIdSlot1;
    }

    public boolean hasDeviceIdSlot1()
    {
        // True only when a slot-1 lookup returned a value, so failed lookups give false.
        return deviceIdSlot1 != null;
    }

    private static class SimLookupException extends Exception
    {
        public SimLookupException(String methodName)
        {
            super(methodName);
        }
    }

    /**
     * Set on the first getInstance call and never replaced afterwards.
     */
    private static SimInfo instance;
}
