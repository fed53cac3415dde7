/*
 * Runs beacon detection for the current card's business. On start it builds a business-wide region
 * from the card's beacon UUID and business id, then connects and ranges that region. The first
 * beacon found moves the service from ranging to monitoring that one beacon's region. Entering
 * that region sets isInBeaconRegion, reports an entry and logs an analytics event. Exiting stops
 * monitoring, ranges the business-wide region again and reports an exit through sendBeaconEntry.
 * beaconMonitor and beaconRegion are shared by every callback, rebuilt when a start brings a
 * different card, and released in onDestroy.
 */
package com.galberia.background;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.galberia.R;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.constants.AppConstants;
import com.galberia.request.ApiErrorHandler;
import com.galberia.request.BeaconRequest;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BeaconService  extends Service
{	
	
	/**
	 * Stays null until onStartCommand first finds a card that has both a business id and a beacon
	 * UUID; replaced each time the region changes.
	 */
	private BeaconManager beaconMonitor;
	/**
	 * Region with the card's beacon UUID, the business id as major and no minor, so it matches
	 * every beacon of that business.
	 */
	private Region beaconRegion = null;
	/**
	 * Set to true on entering a region and back to false on leaving it. While it is true, ranging does not
	 * switch regions again.
	 */
	private boolean isInBeaconRegion = false;
	
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{

		// SDK debug logging is on exactly when the isTesting resource is false.
		com.estimote.sdk.utils.L.enableDebugLogging( !getResources().getBoolean( R.bool.isTesting ) );
		
	    // Null when there is no card, when the card's business id is negative, or when the lookup
	    // throws.
	    Integer businessId = getBusinessIdOrNull();
		
	    // A region needs both the business id and the beacon UUID; without them the service stops
	    // itself.
	    if( businessId != null && 
	    		( GalberiaApplication.getInstance().getCurrentCard() != null && 
	    		GalberiaApplication.getInstance().getCurrentCard().getBeaconUuid() != null))
	    {
	    	if( beaconMonitor != null )
	    	{
	    		// Started again for the same region: the running manager keeps what it has found
	    		if( businessId.equals( beaconRegion.getMajor() ) &&
	    				GalberiaApplication.getInstance().getCurrentCard().getBeaconUuid().equals( beaconRegion.getProximityUUID() ) )
	    			return START_STICKY;
	    		// A different business or UUID: the old ranging and connection are released before
	    		// the manager is replaced. The flag is cleared so the new ranging can switch
	    		// regions.
	    		stopMonitoring();
	    		isInBeaconRegion = false;
	    	}

	    	setBeaconRegionId(businessId);

	    	beaconMonitor = new BeaconManager(this);
	    	// Both modes get a 5000 ms scan period and a 25000 ms wait, as passed to the SDK.
	    	beaconMonitor.setBackgroundScanPeriod( TimeUnit.SECONDS.toMillis( 5 ), TimeUnit.SECONDS.toMillis( 25 ) );
	    	beaconMonitor.setForegroundScanPeriod( TimeUnit.SECONDS.toMillis( 5 ), TimeUnit.SECONDS.toMillis( 25 ) );
	    	beaconMonitor.setRangingListener( new BeaconManager.RangingListener()
			{			
				@Override
				public void onBeaconsDiscovered( Region region, List beacons )
				{
					// Every reported beacon is logged with the SDK's accuracy estimate before any
					// region switch.
					logBeacons(beacons);
					if (!isInBeaconRegion && 
							(beacons != null && beacons.size() > 0))
					{
						// Switch from the business-wide region to the region of the first beacon found
						try
						{
							beaconMonitor.stopRanging(beaconRegion);
						}
						catch( Exception e )
						{
							if( !GalberiaApplication.getInstance().isDebugMode() )
				        		e.printStackTrace();
						}
						// The listener's list is raw, so the cast is needed; only the first entry
						// is used, whatever its distance.
						Beacon beacon = (Beacon) beacons.get(0);
						try
						{
							// The fixed identifier "regionId" narrows the region to this beacon's
							// UUID, major and minor.
							Region monitoredRegion = new Region( "regionId", beacon.getProximityUUID(), beacon.getMajor(), beacon.getMinor() );
							beaconMonitor.startMonitoring( monitoredRegion );
							Log.d("BEACON Monitoring: ", "Beacon:" + beacon.getProximityUUID() + ", " + beacon.getMajor() + ", " + beacon.getMinor());						
						}
						catch( Exception e )
						{
							if( !GalberiaApplication.getInstance().isDebugMode() )
				        		e.printStackTrace();
						}
					}
				}
			});
	    	
	    	beaconMonitor.setMonitoringListener( new BeaconManager.MonitoringListener()
			{
				@Override
				public void onExitedRegion( Region region )
				{
					// Steps run in order: stopMonitoring(region), startRanging(beaconRegion), clear the flag, send the
					// exit. Each call has its own catch, so a failure does not skip the later
					// steps.
					try
					{
						// The region given here is the single-beacon region that was exited, not
						// beaconRegion.
						beaconMonitor.stopMonitoring( region );
					}
					catch( Exception e )
					{
						if( !GalberiaApplication.getInstance().isDebugMode() )
			        		e.printStackTrace();
					}
					//Recreate MonitorRegion
					try
					{
						beaconMonitor.startRanging(beaconRegion);
					}
					catch( Exception e )
					{
						if( !GalberiaApplication.getInstance().isDebugMode() )
			        		e.printStackTrace();
					}
					// Cleared so the next ranging result can pick a beacon again.
					isInBeaconRegion = false;
					sendBeaconEntry( region, false );
				}

				@Override
				public void onEnteredRegion( Region region )
				{
					// Set before reporting, so later ranging results do not start another region
					// switch.
					isInBeaconRegion = true;
					sendBeaconEntry(region, true);
					Bundle event = new Bundle();
					event.putString( getString( R.string.ga_event_BeaconEntry ), getString(R.string.ga_action_BeaconEntrySuccess) );
					Analytics.logEvent( getString( R.string.ga_Beacon_Service ), event );
				}
			});
	    	
	    	// Connecting is asynchronous; ranging begins only in onServiceReady.
	    	startRangingIfReady();
	    }
	    else
	    	stopSelf();

		return START_STICKY;
	}	
	
	/**
	 * A null minor leaves the region matching any minor within this business.
	 */
	private void setBeaconRegionId(Integer businessId)
	{
		beaconRegion =  new Region( "Galberia", GalberiaApplication.getInstance().getCurrentCard().getBeaconUuid(), businessId, null );
	}
	
	private void startRangingIfReady()
	{
		// The listener is registered only if the phone has Bluetooth and it is on; otherwise nothing is
		// started.
		if (beaconMonitor.hasBluetooth() && beaconMonitor.isBluetoothEnabled())
		{
			beaconMonitor.connect(new BeaconManager.ServiceReadyCallback()
			{
				@Override
				public void onServiceReady()
				{
					try
					{						
						// beaconRegion is read when the callback fires, so it uses the region
						// current at that moment.
						beaconMonitor.startRanging(beaconRegion);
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
     * Examples: a business id of 5 returns 5, 0 returns 0, and -1 returns null.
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
    
    /**
     * Logs UUID, major, minor and the SDK's computed accuracy for each beacon in order.
     */
    private void logBeacons(List<Beacon> beacons)
    {
    	for(Beacon beacon:beacons)
	    {
		    Log.d("Beacon Listed", "Beacon:" + beacon.getProximityUUID() + ", " + beacon.getMajor() + ", " + beacon.getMinor() + ", " + com.estimote.sdk.Utils.computeAccuracy( beacon ));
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
    	// Stops ranging and disconnects so the manager stops calling back into a destroyed
    	// service.
    	stopMonitoring();
		super.onDestroy();
    }
    
    /**
     * Both calls share one try, so if stopRanging throws, disconnect is skipped. If the service
     * stopped early, beaconMonitor is still null and the exception is caught here.
     */
    private void stopMonitoring()
    {
    	try
		{	    		
	    	beaconMonitor.stopRanging(beaconRegion);	    	
	    	beaconMonitor.disconnect();

		}
	    catch( Exception e )
	    {
	    	if( !GalberiaApplication.getInstance().isDebugMode() )
        		e.printStackTrace();
	    }

    }
    
	 /**
	  * Reports an entry (isEntry true) or an exit (false). If the campaign resource is on, it
	  * first sets guest mode to isEntry and sends a broadcast; this happens even without a login.
	  * Without an auth token it returns after that. Otherwise it queues a BeaconRequest whose
	  * listeners only log. Any exception is caught and printed.
	  */
	 private void sendBeaconEntry( final Region region,
             final boolean isEntry )
{
try
{
if (getResources().getBoolean(R.bool.doTrackBeaconsForCampaign))
{
// Guest mode follows the beacon: true on entry, false on exit.
GalberiaApplication.getInstance().setGuestMode(isEntry);
Intent intent = new Intent();
intent.setAction(AppConstants.receiverBeaconDetectorIntentFilter);
sendBroadcast(intent);
}

if(GalberiaApplication.getInstance().getAuthToken() == null){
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

    // The major and the minor are sent as decimal strings; the last argument is the current epoch time in
    // milliseconds as text.
    VolleyQueue.getQueue().add(new BeaconRequest( getBaseContext(), null, region.getProximityUUID(),
            Integer.toString(region.getMajor()), Integer.toString(region.getMinor()), isEntry, responseListener, errorListener,
            String.valueOf(System.currentTimeMillis()) ) );

    // Logged once the request is queued, before any response arrives.
    Log.d("CALL BEACON: ", "Entry:" + isEntry + ">>" + region.getProximityUUID() + ", " + region.getMajor() + ", " + region.getMinor());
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
		// Binding is not supported; the service only runs when started.
		return null;
	}
}
