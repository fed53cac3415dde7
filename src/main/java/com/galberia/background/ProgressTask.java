/*
 * Wraps a TaskListener in an AsyncTask and shows a loader around its work. onPreExecute clears any
 * loader, shows one if showProgress is set, then calls onTaskStart. doInBackground passes the
 * execute arguments to onTaskProgress on the worker thread. onPostExecute hides the loader and
 * calls onTaskEnd unless the task was cancelled; onCancelled only hides the loader. useOverlay
 * picks a ProgressHelper overlay or a ProgressDialog.
 */
package com.galberia.background;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.galberia.application.GalberiaApplication;
import com.galberia.utils.ProgressHelper;

public class ProgressTask extends AsyncTask<Object, Void, Void>
{
    //the listener that we need to callback from
    private TaskListener listener;

    //keeps reference of a progress dialog
    private ProgressDialog progressDialog;
    /**
     * Used only to show the dialog or the overlay.
     */
    private Context context;
    private String message;
    /**
     * Decides only whether onPreExecute shows a loader; message becomes the dialog text.
     */
    private boolean showProgress;

    //shows the overlay loader instead of a progress dialog
    boolean useOverlay;

    /**
     * The title and message reach only the dialog path; the overlay does not use them.
     */
    protected void showLoading( String title, String message, boolean isCancelable )
    {
        if (useOverlay){
            showOverlayLoading( title, message, isCancelable );
        } else {
            showDialogLoading( title, message, isCancelable );
        }
    }


    public ProgressTask( Context context, TaskListener listener, String message, boolean showProgress )
    {
        this.context = context;
        this.listener = listener;
        this.message = message;
        this.showProgress = showProgress;
    }

    @Override
    protected void onProgressUpdate( Void... values )
    {
        super.onProgressUpdate( values );
    }

    @Override
    protected Void doInBackground( Object... params )
    {
        //the listener does its work on the background thread
        listener.onTaskProgress( params );
        // Returns no result; anything the listener produces must be kept by the listener.
        return null;
    }

    @Override
    protected void onPreExecute()
    {
        // Clears any loader left from earlier so only one is shown.
        dismissProgress();
        try
        {
            // If showing the loader throws, onTaskStart is skipped, and either failure is
            // swallowed.
            if( showProgress )
                showLoading( "", message, false );
            listener.onTaskStart();
        }
        catch( Exception ex )
        {
        }
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        dismissProgress();
    }

    //callbacks for the start, the background work and the end of the task
    public static interface TaskListener
    {
        void onTaskStart();
        void onTaskProgress( Object[] values );
        void onTaskEnd();
    }


    /**
     * useOverlay must be the same here as when the loader was shown; otherwise the loader that is
     * up is not the one dismissed.
     */
    protected void dismissProgress()
    {
        try
        {
            if( useOverlay ){
                ProgressHelper.dismiss();
            }else{
                if( progressDialog != null && progressDialog.isShowing() )
                    progressDialog.dismiss();
            }
        }
        catch( Exception e )
        {
            if( !GalberiaApplication.getInstance().isDebugMode() )
                e.printStackTrace();
        }
    }

    protected void showOverlayLoading( String title, String message, boolean isCancelable )
    {
        dismissProgress();
        ProgressHelper.show( context, isCancelable, true );
    }
    protected void showDialogLoading(String title, String message, boolean isCancelable)
    {
        dismissProgress();
        try
        {
            progressDialog = ProgressDialog.show( context, title, message, true, isCancelable );
        }
        catch( Exception e )
        {
            if( !GalberiaApplication.getInstance().isDebugMode() )
                e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute( Void result )
    {
        try{

            // Cancelled tasks get no onTaskEnd call; onCancelled has already dismissed the loader.
            if( !isCancelled() )
            {
                dismissProgress();
                listener.onTaskEnd();
            }

        }catch( Exception e )
        {
            if( !GalberiaApplication.getInstance().isDebugMode() )
                e.printStackTrace();
        }
    }


}
