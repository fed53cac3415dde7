/*
 * Wraps a Volley error so that a screen can read its HTTP status and body, and can log the user
 * out when the status is 401.
 */
package com.galberia.request;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.galberia.application.GalberiaApplication;
import com.galberia.utils.AppUtils;

import java.io.Serializable;

public class ApiErrorHandler implements Serializable {
	private static final long serialVersionUID = -8604774880615594403L;
	private VolleyError response;

	public ApiErrorHandler(VolleyError response) {
		this.response = response;
	}

	/**
	 * Returns true only for status 401, after the application logs out from the given activity; a
	 * caller can stop its own error handling when this returns true.
	 */
	public boolean handleUnauthorized(Activity activity) {
		if (this.getStatusCode() == 401) {
			GalberiaApplication.getInstance().logout(activity);
			return true;
		}
		return false;
	}

	/**
	 * Any exception from ErrorMessageParser yields 0, so 0 means that no status could be read.
	 */
	public int getStatusCode() {
		try {
			return ErrorMessageParser.getStatusCode(this.getResponse());
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
			return 0;
		}
	}

	public String getBody() {
		String data = null;
		try {
			data = new String(response.networkResponse.data, "utf-8");
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}
		// This is reached when the raw body could not be decoded, for example when networkResponse
		// is null and the dereference throws; the parser's message is used in its place.
		if (data == null) {
			data = ErrorMessageParser.getErrorMessage(this.getResponse(), GalberiaApplication.getInstance());
		}

		return AppUtils.parseErrorResponse(data);
	}

	public VolleyError getResponse() {
		return response;
	}
}
