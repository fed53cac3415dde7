/*
 * Stores check-in and flag values in the application's preference store through a single lazily
 * created instance. Its methods are synchronized on that instance. The multiple check-in time is
 * kept per user by appending the user id to a fixed key; the other methods read and write strings
 * and booleans under keys the caller supplies.
 */
package com.galberia.background;

import com.galberia.application.GalberiaApplication;

public class CheckInPreferences
{

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static CheckInPreferences instance;

    public static CheckInPreferences getInstance()
    {
        if( instance == null )
        {
            instance = new CheckInPreferences();
        }
        return instance;
    }

    /**
     * Needs a current user. Example: user id 42 stores the current epoch milliseconds under
     * "SP_CHECK_MULTIPLECHECKINS42".
     */
    public synchronized void saveMultipleCheckInTime()
    {
        GalberiaApplication.getInstance().getPreferences()
                .putLong( "SP_CHECK_MULTIPLECHECKINS" + GalberiaApplication.getInstance().getCurrentUser().getUserId(),
                        System.currentTimeMillis() );
    }

    /**
     * Returns -1 when nothing is stored for the user, or when the lookup throws, for example when
     * there is no current user.
     */
    public synchronized long getMultipleCheckInTime()
    {
        long checkInTime = -1;
        try
        {
            checkInTime = GalberiaApplication.getInstance().getPreferences()
                    .getLong( "SP_CHECK_MULTIPLECHECKINS" + GalberiaApplication.getInstance().getCurrentUser().getUserId(),
                            -1L );
        }
        catch( Exception e )
        {
            if( !GalberiaApplication.getInstance().isDebugMode() )
                e.printStackTrace();
            checkInTime = -1;
        }

        return checkInTime;
    }

    public synchronized void saveString( String value, String key )
    {
        GalberiaApplication.getInstance().getPreferences().putString( key, value );
    }

    public synchronized void saveBoolean( boolean value, String key )
    {
        GalberiaApplication.getInstance().getPreferences().putBoolean( key, value );
    }

    public synchronized Boolean getBoolean( String key )
    {
        // A key that was never saved reads as false.
        return GalberiaApplication.getInstance().getPreferences().getBoolean( key, false );
    }

    public synchronized String getString( String key )
    {
        return GalberiaApplication.getInstance().getPreferences().getString( key );
    }
}
