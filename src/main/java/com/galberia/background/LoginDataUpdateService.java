/*
 * Schedules a daily repeating broadcast to LoginDataUpdateReceiver whenever the service is created
 * or started while a current user exists. Both entry points call the same scheduler, and any
 * exception is caught and printed. Without a current user nothing is scheduled, and the service
 * does no other work.
 */
package com.galberia.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.galberia.application.GalberiaApplication;

public class LoginDataUpdateService extends Service
{

    @Override
    public void onCreate()
    {
        super.onCreate();
        try
        {
            if( GalberiaApplication.getInstance() != null && GalberiaApplication.getInstance().getCurrentUser() != null )
                scheduleLoginDataUpdate();
        }
	catch( Exception e )
        {
        	if( !GalberiaApplication.getInstance().isDebugMode() )
        		e.printStackTrace();
        }
    }
    
    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
    	try
        {
            if( GalberiaApplication.getInstance() != null && GalberiaApplication.getInstance().getCurrentUser() != null )
                scheduleLoginDataUpdate();
        }
        catch( Exception e )
        {
            if( !GalberiaApplication.getInstance().isDebugMode() )
                e.printStackTrace();
        }

        // Returns the default start mode from Service.
        return super.onStartCommand( intent, flags, startId );
    }    

    private void scheduleLoginDataUpdate()
    {
        Log.e( "startLoginDataUpdate", "startLoginDataUpdate" );
        // Elapsed-time alarms do not wake the device; a due alarm fires once the device is awake.
        int intervalType = AlarmManager.ELAPSED_REALTIME;
        Intent intervalIntent = new Intent( this, LoginDataUpdateReceiver.class);

        int flags = 0;
        // Request code 0 and the same intent give an equal PendingIntent, so each reschedule
        // replaces the earlier alarm rather than adding another.
        PendingIntent alarmIntent = PendingIntent.getBroadcast( this, 0, intervalIntent, flags );

        AlarmManager alarmManager = ( AlarmManager ) getSystemService( ALARM_SERVICE );

        // The first broadcast is due 2000 ms from now, then repeats every
        // AlarmManager.INTERVAL_DAY.
        alarmManager.setRepeating( intervalType, SystemClock.elapsedRealtime() + 2000, AlarmManager.INTERVAL_DAY, alarmIntent );		
    }

    @Override
    public IBinder onBind( Intent intent )
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
