/*
 * Keeps Reciver checking the foreground app for as long as the service exists. From onCreate to
 * onDestroy it triggers that receiver in two ways: a repeating AlarmManager broadcast and a
 * main-thread Handler loop that re-posts itself every 500 ms. onDestroy stops both. It cancels the
 * alarm through a PendingIntent built with the same request code 2 and the same explicit intent,
 * which makes it match the one that was scheduled.
 */
package com.beltelio.kidslauncher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Date;

public class ServicioStatusBar extends Service {
     
    /**
     * Created on the main thread when the service is constructed, so statusBarCheck runs there.
     */
    private Handler handler = new Handler();

    // Broadcasts to Reciver every 500 ms while the service runs.
    private Runnable statusBarCheck = new Runnable() {
        @Override
        public void run() {
            sendBroadcast(new Intent(ServicioStatusBar.this, Reciver.class));
            handler.postDelayed(this, 500);
        }
    };

    public void scheduleStatusBarCheck(){              
        try {
        	
    		Intent intentMyIntentReceiver = new Intent(this, Reciver.class);   
    		
    		// Request code 2 and this exact intent must match cancelStatusBarCheck, or the cancel
    		// would not find this alarm.
    		PendingIntent mPendingIntent = PendingIntent.getBroadcast( ServicioStatusBar.this, 2, intentMyIntentReceiver, 0 );
    			
    		// Obtiene en el ALARMMANAGER el servicio alarm   
    		AlarmManager mAlarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
    	          		
    		Date myDate = new Date();
    			
    		// Fires first right away and wakes the device under RTC_WAKEUP. The platform repeats it
    		// no more often than once a minute, so statusBarCheck repeats the check every 500 ms.
    		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, myDate.getTime(), 500, mPendingIntent);
    		// Starts the Handler loop, which re-posts itself every 500 ms until removeCallbacks.
    		handler.postDelayed(statusBarCheck, 500);
    		    		    		    			
    	  } catch (Exception e) { Log.e("ServicioStatusBar", " " + e); }
        
    }

    public void cancelStatusBarCheck(){
    	
    	// Builds a PendingIntent equal to the scheduled one so the alarm can be cancelled.
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 2,
				new Intent(this, Reciver.class), 0);

		AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

		alarmManager.cancel(pendingIntent);
		handler.removeCallbacks(statusBarCheck);
        
    }

    @Override
    public IBinder onBind(Intent arg0){    
        // Binding is not supported; the service is meant only to be started.
        return null;
    }

    @Override
    public void onCreate(){ 
        super.onCreate();      
        this.scheduleStatusBarCheck();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
    	
      return super.onStartCommand(intent, flags, startId);
       
    }

    @Override
    public void onDestroy(){
        this.cancelStatusBarCheck();
        super.onDestroy();
    }
}
