/*
 * Turns a Volley error into a message string for the user, and shows a blocking authorization
 * dialog. getErrorMessage tests the error's class in a fixed order: timeout, then server or auth
 * failure, then network. If none matches, it checks connectivity. getServerErrorMessage refines
 * server errors by status code, and getStatusCode reads the code, with 0 when there is none.
 */
package com.galberia.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.utils.AppUtils;

public class ErrorMessageParser {

	/**
	 * Takes Object, so any value may be passed. An unmatched type, null included, reaches the last
	 * branch, which picks the no-connection text or the generic text by probing the network.
	 */
	public static String getErrorMessage(Object volleyError, Context context) {
		if (volleyError instanceof TimeoutError) {
			return context.getResources().getString(R.string.generic_server_down);
		} else if (isServerError(volleyError)) {
			return getServerErrorMessage(volleyError, context);
		} else if (isNetworkError(volleyError)) {
			return context.getResources().getString(R.string.no_internet);
		} else {
			if (!AppUtils.isNetworkAvailable(context)) {
				return context.getResources().getString(R.string.internet_connection_failed);
			} else {
				return context.getResources().getString(R.string.generic_error);
			}
		}
	}

	/**
	 * Returns 0 when error or its networkResponse is null, because the resulting
	 * NullPointerException is caught.
	 */
	public static int getStatusCode(VolleyError error) {
		try {
			return error.networkResponse.statusCode;
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out. With a null listener, the default
	 * one logs out, finishes the activity, then dismisses the dialog.
	 */
	public static void showAuthorizationError(final Activity context, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.str_Error));
		builder.setMessage(context.getString(R.string.str_authorization_error));
		if (listener == null) {
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						GalberiaApplication.getInstance().logout(context);
						context.finish();
						dialog.dismiss();
					} catch (Exception e) {
						if (!GalberiaApplication.getInstance().isDebugMode()) {
							e.printStackTrace();
						}
					}
				}
			};
		}
		builder.setCancelable(false);
		builder.setPositiveButton(context.getString(R.string.ok), listener);
		AlertDialog alert = builder.create();
		alert.show();
	}

	private static boolean isNetworkError(Object volleyError) {
		return (volleyError instanceof NetworkError || volleyError instanceof NoConnectionError);
	}

	private static boolean isServerError(Object volleyError) {
		return (volleyError instanceof ServerError || volleyError instanceof AuthFailureError);
	}

	/**
	 * For example, an AuthFailureError with status 401 returns the raw response body as text. A
	 * ServerError with 500 returns generic_server_down, and an error with no response returns
	 * generic_error.
	 */
	private static String getServerErrorMessage(Object volleyError,  Context context) {
		NetworkResponse response = ((VolleyError) volleyError).networkResponse;
		if (response != null) {
			switch (response.statusCode) {
				case 401:
				case 404:
				case 422:
					try {
						// Decodes with the platform default charset. A null body throws, and the
						// method falls back to the error's message, which may itself be null.
						return new String(((VolleyError) volleyError).networkResponse.data);
					} catch (Exception e) {
						if (!GalberiaApplication.getInstance().isDebugMode()) {
							e.printStackTrace();
						}
						return ((VolleyError) volleyError).getMessage();
					}

				default:
					return context.getResources().getString(R.string.generic_server_down);
			}
		} else {
			return context.getResources().getString(R.string.generic_error);
		}
	}
}
