package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.models.Feedback;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Class FeedbackRequest.
 *
 * @param <T> the generic type
 */
public class FeedbackRequest<T> extends Request<T>

{


    /** The listener. */
    private Response.Listener<Feedback> listener;

    /** The authHeaderName. */
    private final String authHeaderName = "Authorization";

    /** The hash. */
    private String hash;

    /** The priority. */
    private Priority priority;

    /** The checkinId */
    private String checkinId = null;

    /** The photoUrl */
    private String photoUrl = null;

    /** The videoUrl */
    private String videoUrl = null;
    /**
     * Gson parses the response into this type. deliverResponse casts the result to Feedback, so
     * any other type throws ClassCastException there.
     */
    private Type type = null;
    private Gson gson;



    /**
     * Instantiates a new feedback request.
     *
     * @param context       the context
     * @param checkinId     the checkin id
     * @param photoUrl      the photo url
     * @param videoUrl      the video url
     * @param type          the type the response is parsed into
     * @param listener      the listener
     * @param errorListener the error listener
     * @param priority      the priority (not used, the request always runs with high priority)
     * @param hashtoken     the hash token
     */

    public FeedbackRequest(Context context,
                           String checkinId,
                           String photoUrl,
                           String videoUrl,
                           Type type
            , Response.Listener<Feedback> listener,Response.ErrorListener errorListener,
                           Priority priority, String hashtoken) {
        super(Method.PUT,
                buildUrl(EndpointUrls.getInstance().getFeedbackUrl(),
                        checkinId,
                        photoUrl,
                        videoUrl,
                         hashtoken),
                errorListener);
        this.priority = Priority.HIGH;
        this.listener = listener;
        this.type = type;
        this.gson = new Gson();
        this.checkinId = checkinId;
        this.photoUrl = photoUrl;
        this.videoUrl = videoUrl;
        this.hash = hashtoken;

        DefaultRetryPolicy d = new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries),  1.0f);
        setRetryPolicy(d);
    }

    /**
     * Builds the url.
     *
     * @param baseUrl         the base url
     * @param checkinId       the checkin id
     * @param photoUrl        the photo url
     * @param videoUrl        the video url
     * @param hash            the hash

     * @return the string
     */

    private static String buildUrl(String baseUrl,
                                   String checkinId ,
                                   String photoUrl,
                                   String videoUrl,
                                   String hash){

        List<NameValuePair> data = new ArrayList<NameValuePair>();
        // Every value rides in the query string. The digest in getHeaders calls this same builder,
        // so optional keys appear in both URLs alike.
        data.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        data.add(new BasicNameValuePair("hash", hash));
        data.add(new BasicNameValuePair("checkin_id", checkinId));
        // feedback_id is added only when getApiKeyValue is non-empty. A null value would throw on
        // length.
        if (GalberiaApplication.getInstance() != null && GalberiaApplication.getInstance().getApiKeyValue().length() > 0){
            data.add(new BasicNameValuePair("feedback_id", GalberiaApplication.getInstance().getApiKeyValue()));

        }
        // photoUrl and videoUrl must not be null. An empty string leaves its key out.
        if (photoUrl.length() > 0){
            data.add(new BasicNameValuePair("photo_url", photoUrl));

        }
        if (videoUrl.length() > 0){
            data.add(new BasicNameValuePair("video_url", videoUrl));

        }

        // checkinId appears both as a path segment and as a query value. For example, a base URL
        // plus id 42 gives base/42?client=…&hash=…&checkin_id=42.
        return AppUtils.appendQueryParams(baseUrl+"/"+checkinId, data);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.android.volley.Request#getHeaders()
     */
 @Override public Map<String  ,   String  > getHeaders ( )             {
        Map <String, String> headers = AppUtils.addDefaultHeaders(null);
        String signature = null;

        // Authorization is added only for a non-blank auth token. Otherwise the request goes
        // without it.
        String authToken = GalberiaApplication.getInstance().getAuthToken();

        try {
            if (authToken != null
                    && authToken.trim()
                    .length() != 0) {
                headers.put(authHeaderName, authToken);

            }
            // The digest signs the versioned feedback URL with an empty body, since all data is in
            // the query.
            signature = AppUtils.signHmacSha256Hex(
                    buildUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_Feedback),
                    		 checkinId,photoUrl,videoUrl,
                             hash), "");

            headers.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + hash));

        }
        catch (Exception e) {
                   if(!GalberiaApplication.getInstance().isDebugMode()){
    			e.printStackTrace();
                   }
        }
        headers.put("x-pch-digest", signature);

        return headers;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.android.volley.Request#getPriority()
     */
    @Override
    public Priority getPriority() {
        // Always HIGH, because the constructor ignores its priority argument.
        return priority;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.android.volley.Request#deliverResponse(java.lang.Object)
     */
    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse((Feedback) response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.android.volley.Request#parseNetworkResponse(com.android.volley.
     * NetworkResponse)
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            return Response.success((T) gson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
                   // Parse failures print a trace only outside debug mode and always become a
                   // ParseError.
                   if(!GalberiaApplication.getInstance().isDebugMode()){
    			e.printStackTrace();
                   }
            return Response.error(new ParseError(e));
        }
    }


}
