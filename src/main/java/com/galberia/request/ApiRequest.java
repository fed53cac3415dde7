package com.galberia.request;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * A request to the loyalty API that a screen keeps, so that it can cancel it when it goes away.
 */
public abstract class ApiRequest<T> extends Request<T> {

    public ApiRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }
}
