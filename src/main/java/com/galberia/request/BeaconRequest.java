/*
 * Reports a beacon sighting to the server. An entry is a POST whose beacon fields travel in the
 * form body built by getParams. An exit is a DELETE whose beacon fields travel in the query
 * string. Every URL also carries the push token as client and the caller's hash. getHeaders
 * rebuilds the URL from the versioned endpoint and signs it together with the body, so buildUrl,
 * getParams and the signature logic must stay consistent with each other.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.ApiConfig;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports a beacon entry (POST) or a beacon exit (DELETE).
 */
public class BeaconRequest extends StringRequest
{
    private Request.Priority priority = Request.Priority.IMMEDIATE;
    private String locationId = null;
    private String beaconUuid = null;
    private String beaconMajor = null;
    private String beaconMinor = null;
    /**
     * Replaced with a fresh map on each getParams call.
     */
    private HashMap<String, String> params = new HashMap<>();
    private boolean isEntry;
    private Context context;
    private String requestHash;

    public BeaconRequest(Context context, String locationId, String beaconUuid, String beaconMajor, String beaconMinor, boolean isEntry, Response.Listener<String> listener, Response.ErrorListener errorListener, String requestHash)
    {
        // Static helpers compute the method and URL because super must run before any field is
        // set. One isEntry flag chooses both, so an entry is always a POST to the entry endpoint
        // and an exit is always a DELETE to the exit endpoint.
        super(getSignatureType(isEntry), buildUrl(endpointFor(context, isEntry), isEntry, locationId, beaconUuid, beaconMajor, beaconMinor, requestHash), listener, errorListener);
        this.isEntry = isEntry;
        this.locationId = locationId;
        this.requestHash = requestHash;
        this.context = context;
        this.beaconUuid = beaconUuid;
        this.beaconMajor = beaconMajor;
        this.beaconMinor = beaconMinor;
        // This allows three retries with a backoff multiplier of 2.0. Under Volley's
        // DefaultRetryPolicy, a 10000 ms timeout grows to 30000, 90000 and then 270000 ms on
        // successive retries.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), 3, 2.0f));
    }

    public static String buildUrl(String endpoint, boolean isEntry, String locationId, String beaconUuid, String beaconMajor, String beaconMinor, String requestHash)
    {
        List<NameValuePair> urlParams = new ArrayList<NameValuePair>();

        // Beacon fields go into the query only for exits; entries send them in the POST body
        // instead. Null fields are left out. Example: an exit with uuid "u", a null major, minor
        // "7" and location "L" produces beacon_uuid, beacon_minor, location_id, client, hash, in
        // that order.
        if (!isEntry)
        {
            if (beaconUuid != null)
            {
                urlParams.add(new BasicNameValuePair("beacon_uuid", beaconUuid));
            }

            if (beaconMajor != null)
            {
                urlParams.add(new BasicNameValuePair("beacon_major", beaconMajor));
            }

            if (beaconMinor != null)
            {
                urlParams.add(new BasicNameValuePair("beacon_minor", beaconMinor));
            }

            if (locationId != null)
            {
                urlParams.add(new BasicNameValuePair("location_id", locationId));
            }
        }

        // client and hash are appended for both kinds of request, after any beacon fields, so the
        // parameter order is fixed. getHeaders rebuilds the URL through this same method, so the
        // signed URL sees the same order.
        urlParams.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        urlParams.add(new BasicNameValuePair("hash", requestHash));

        return AppUtils.appendQueryParams(endpoint, urlParams);
    }

    private static String endpointFor(Context context, boolean isEntry)
    {
        final String endpointPart = isEntry ? context.getString(R.string.API_BeaconEntry) : context.getString(R.string.API_BeaconExit);

        return ApiConfig.getBaseUrl() + endpointPart;
    }

    @Override
    public Map<String, String> getHeaders()
    {
        Map<String, String> headers = AppUtils.addDefaultHeaders(null);

        String xPchDigest = null;

        try
        {
            // If any step in this try throws, the remaining headers are skipped. x-pch-digest is
            // still put below, holding null.
            headers.put("Authorization", GalberiaApplication.getInstance().getAuthToken());

            // The signed URL uses the versioned string for the same resource, not the base-URL
            // form the constructor sent.
            String endpoint = isEntry ? GalberiaApplication.getInstance().getVersionedString(R.string.API_BeaconEntry) : GalberiaApplication.getInstance().getVersionedString(R.string.API_BeaconExit);

            final String url = buildUrl(endpoint, isEntry, locationId, beaconUuid, beaconMajor, beaconMinor, requestHash);

            final int signatureType = getSignatureType(isEntry);

            // Only a POST has a body to sign. getBody encodes getParams, so for an entry the
            // digest covers the same beacon fields the server receives. An exit signs an empty
            // string.
            final String body = signatureType == Method.POST ? new String(getBody(), "UTF-8") : "";

            xPchDigest = AppUtils.signHmacSha256Hex(url, body);

            // This is the MD5 of the session token concatenated with the request hash, so it
            // changes when either value changes.
            headers.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + requestHash));
        }
        catch (final Exception ex)
        {
            if (!GalberiaApplication.getInstance().isDebugMode())
            {
                ex.printStackTrace();
            }
        }

        headers.put("x-pch-digest", xPchDigest);

        return headers;
    }

    @Override
    protected Map<String, String> getParams()
    {
        // A null field is omitted. An entry carrying only a location id therefore posts just
        // location_id.
        params = new HashMap<String, String>();

        if (beaconUuid != null)
        {
            params.put("beacon_uuid", beaconUuid);
        }
        if (beaconMajor != null)
        {
            params.put("beacon_major", beaconMajor);
        }
        if (beaconMinor != null)
        {
            params.put("beacon_minor", beaconMinor);
        }
        if (locationId != null)
        {
            params.put("location_id", locationId);
        }

        return params;
    }

    @Override
    public Request.Priority getPriority()
    {
        return priority;
    }

    private static int getSignatureType(boolean isEntry)
    {
        // The constructor and getHeaders both get the method from here, so the method actually
        // sent and the choice of which body to sign always agree.
        return isEntry ? Method.POST : Method.DELETE;
    }
}
