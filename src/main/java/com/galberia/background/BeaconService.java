package com.galberia.background;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.f.a.b_2;
import com.f.a.c_2;
import com.f.a.f;
import com.f.a.g;
import com.f.a.h;
import com.f.a.i;
import com.galberia.R2;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.constants.AppConstants;
import com.galberia.request.ApiErrorHandler;
import com.galberia.request.BeaconRequest;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Watches beacons for the current card's business and sends a BeaconRequest with isEntry true or
 * false as the listener callbacks fire.
 */
public class BeaconService  extends Service
{	
	
	private c_2 beaconMonitor;
	private h beaconRegion = null;
	/**
	 * Set to true in f.a and back to false in f.b. While it is true, the g callback does not
	 * switch regions again.
	 */
	private boolean isInBeaconRegion = false;
	
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{

		com.f.a.c.b_2.a( !getResources().getBoolean( R2.BoolIds.isTesting ) );
		
	    // Runs only if the card has a business id above -1 and a beacon UUID; otherwise the
	    // service stops itself.
	    Integer businessId = getBusinessIdOrNull();
		
	    if( businessId != null && 
	    		( GalberiaApplication.getInstance().getCurrentCard() != null && 
	    		GalberiaApplication.getInstance().getCurrentCard().getBeaconUuid() != null))
	    {
	    	setBeaconRegionId(businessId);

	    	beaconMonitor = new c_2(this);
	    	// Both calls take milliseconds: 5 s = 5000, 25 s = 25000.
	    	beaconMonitor.b( TimeUnit.SECONDS.toMillis( 5 ), TimeUnit.SECONDS.toMillis( 25 ) );
	    	beaconMonitor.a( TimeUnit.SECONDS.toMillis( 5 ), TimeUnit.SECONDS.toMillis( 25 ) );
	    	beaconMonitor.a( new g()
			{			
				@Override
				public void a( h region, List beacons )
				{
					logBeacons(beacons);
					if (!isInBeaconRegion && 
							(beacons != null && beacons.size() > 0))
					{
						// Switch from the business-wide region to the region of the first beacon found
						try
						{
							beaconMonitor.b(beaconRegion);
						}
						catch( Exception e )
						{
							if( !GalberiaApplication.getInstance().isDebugMode() )
				        		e.printStackTrace();
						}
						// Only the first beacon in the list is used; the others are only logged.
						b_2 beacon = (b_2) beacons.get(0);
						try
						{
							h monitoredRegion = new h( "regionId", beacon.a(), beacon.b(), beacon.c() );
							beaconMonitor.c( monitoredRegion );
							Log.d("BEACON Monitoring: ", "Beacon:" + beacon.a() + ", " + beacon.b() + ", " + beacon.c());						
						}
						catch( Exception e )
						{
							if( !GalberiaApplication.getInstance().isDebugMode() )
				        		e.printStackTrace();
						}
					}
				}
			});
	    	
	    	beaconMonitor.a( new f()
			{
				@Override
				public void b( h region )
				{
					// Steps run in order: d(region), a(beaconRegion), clear the flag, send the
					// exit. Each call has its own catch, so a failure does not skip the later
					// steps.
					try
					{
						beaconMonitor.d( region );
					}
					catch( Exception e )
					{
						if( !GalberiaApplication.getInstance().isDebugMode() )
			        		e.printStackTrace();
					}
					//Recreate MonitorRegion
					try
					{
						beaconMonitor.a(beaconRegion);
					}
					catch( Exception e )
					{
						if( !GalberiaApplication.getInstance().isDebugMode() )
			        		e.printStackTrace();
					}
					isInBeaconRegion = false;
					sendBeaconEntry( region, false );
				}

				@Override
				public void a( h region )
				{
					// The flag is set before the entry is sent and the analytics event is logged.
					isInBeaconRegion = true;
					sendBeaconEntry(region, true);
					Bundle event = new Bundle();
					event.putString( getString( R2.ApiEndpoints.ga_event_BeaconEntry ), getString(R2.ApiEndpoints.ga_action_BeaconEntrySuccess) );
					Analytics.logEvent( getString( R2.ApiEndpoints.ga_Beacon_Service ), event );
				}
			});
	    	
	    	startRangingIfReady();
	    }
	    else
	    	stopSelf();

		return START_STICKY;
	}	
	
	private void setBeaconRegionId(Integer businessId)
	{
		// Built from the card's beacon UUID and business id, with null as the last argument. The
		// caller has already checked that the current card is non-null.
		beaconRegion =  new h( "Galberia", GalberiaApplication.getInstance().getCurrentCard().getBeaconUuid(), businessId, null );
	}
	
	private void startRangingIfReady()
	{
		// The listener is registered only if both a() and b() return true; otherwise nothing is
		// started.
		if (beaconMonitor.a() && beaconMonitor.b())
		{
			beaconMonitor.a(new i()
			{
				@Override
				public void a()
				{
					try
					{						
						beaconMonitor.a(beaconRegion);
					}
					catch( Exception e )
					{
						if( !GalberiaApplication.getInstance().isDebugMode() )
			        		e.printStackTrace();
					}
				}
			});
		}
	}
	
    /**
     * Returns the business id if a card exists and its id is above -1, so 0 is accepted and -1
     * gives null. Any exception also gives null.
     */
    private Integer getBusinessIdOrNull()
    {
        Integer comboId = null;
        try
        {
            if( GalberiaApplication.getInstance().getCurrentCard() != null && 
            		(GalberiaApplication.getInstance().getCurrentCard().getBusinessId() > -1 ))
            	comboId = GalberiaApplication.getInstance().getCurrentCard().getBusinessId();
        }
        catch( Exception e )
        {
        	if( !GalberiaApplication.getInstance().isDebugMode() )
        		e.printStackTrace();
        }
        return comboId;
    }
    
    private void logBeacons(List<b_2> beacons)
    {
    	for(b_2 beacon:beacons)
	    {
		    Log.d("Beacon Listed", "Beacon:" + beacon.a() + ", " + beacon.b() + ", " + beacon.c() + ", " + com.f.a.j.a( beacon ));
	    }
    }
    
    @Override
    public void onCreate()
    {
   	 	super.onCreate();
    }
    
    @Override
    public void onDestroy()
    {
    	stopMonitoring();
		super.onDestroy();
    }
    
    /**
     * Both calls share one try, so if b(beaconRegion) throws, d() is skipped. If the service
     * stopped early, beaconMonitor is still null and the exception is caught here.
     */
    private void stopMonitoring()
    {
    	try
		{	    		
	    	beaconMonitor.b(beaconRegion);	    	
	    	beaconMonitor.d();

		}
	    catch( Exception e )
	    {
	    	if( !GalberiaApplication.getInstance().isDebugMode() )
        		e.printStackTrace();
	    }

    }
    
	 private void sendBeaconEntry( final h region,
             final boolean isEntry )
{
try
{
// Guest mode follows isEntry and the broadcast goes out before the auth check, so both happen even
// without a token.
if (getResources().getBoolean(R2.BoolIds.doTrackBeaconsForCampaign))
{
GalberiaApplication.getInstance().setGuestMode(isEntry);
Intent intent = new Intent();
intent.setAction(AppConstants.receiverBeaconDetectorIntentFilter);
sendBroadcast(intent);
}

// Without an auth token nothing is sent to the server.
if(GalberiaApplication.getInstance().getAuthToken2() == null){
return;
}
    Response.Listener responseListener =
            new Response.Listener()
            {
                @Override
                public void onResponse(Object object)
                {
                    String response = ( String ) object;
                    Log.e( "Beacon RESPONSE", "Success:" + response );
                }
            };

    Response.ErrorListener errorListener =
            new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse( VolleyError error )
                {
                    Log.e( "Beacon RESPONSE", "Error:" + ( new ApiErrorHandler( error ) ).getBody() );
                }

            };

    // c() and d() are sent as decimal strings; the last argument is the current epoch time in
    // milliseconds as text.
    VolleyQueue.getQueue().add(new BeaconRequest( getBaseContext(), null, region.b(),
            Integer.toString(region.c()), Integer.toString(region.d()), isEntry, responseListener, errorListener,
            String.valueOf(System.currentTimeMillis()) ) );

    Log.d("CALL BEACON: ", "Entry:" + isEntry + ">>" + region.b() + ", " + region.c() + ", " + region.d());
}
catch (Exception e)
{
	if( !GalberiaApplication.getInstance().isDebugMode() )
		e.printStackTrace();    	
}
}
	
	@Override
	public IBinder onBind( Intent intent )
	{
		return null;
	}
}
