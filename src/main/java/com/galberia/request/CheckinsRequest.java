/*
 * Fetches the user's check-ins with a signed GET. It stores the raw JSON in check-in preferences,
 * marks the application inactive, then parses the records and regroups them by card. Grouping
 * reads the application's current card for the punches per card and the number of cards, so a
 * current card must be set before a response arrives. The grouped list is delivered to the
 * listener unchanged.
 */
package com.galberia.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.CheckInPreferences;
import com.galberia.background.EndpointUrls;
import com.galberia.background.MessageFormatter;
import com.galberia.config.ApiConfig;
import com.galberia.models.CheckinDetails;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Loads the user's check-ins and groups them by punch card.
 *
 * @param <T>
 */
public class CheckinsRequest<T> extends Request<T>
{
    private Response.Listener<T> listener;
    private String hash;
    private final String authHeaderName = "Authorization";
    private GalberiaApplication application = null;

    public CheckinsRequest(Response.Listener<T> listener, Response.ErrorListener errorListener, String hash)
    {
        super(Method.GET, signUrl(EndpointUrls.getInstance().getCheckinsUrl(), hash), errorListener);
        this.listener = listener;
        this.hash = hash;
        application = GalberiaApplication.getInstance();
        // Resources come from the application instance, so this constructor needs no Context. With
        // a multiplier of 1, each retry doubles the timeout.
        setRetryPolicy(new DefaultRetryPolicy(application.getResources().getInteger(R.integer.api_timeout), application.getResources().getInteger(R.integer.api_max_retries), 1));
    }

    public static String signUrl(String endpoint, String hash)
    {
        List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
        urlParams.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        urlParams.add(new BasicNameValuePair("hash", hash));
        return AppUtils.appendQueryParams(endpoint, urlParams);
    }

    @Override
    public Map<String, String> getHeaders()
    {
        Map<String, String> headers = AppUtils.addDefaultHeaders(null);
        String xPchDigest = null;
        try
        {
            // The header is added only for a non-blank token, so a blank token leaves out
            // Authorization rather than sending an empty value.
            if (application.getAuthToken() != null && application.getAuthToken().trim().length() != 0)
            {
                headers.put(authHeaderName, application.getAuthToken());
            }

            final String endpoint = GalberiaApplication.getInstance().getVersionedString(R.string.API_User_Checkins);

            final String url = signUrl(endpoint, hash);

            final String body = "";

            xPchDigest = AppUtils.signHmacSha256Hex(url, body);

            headers.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + hash));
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

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        try
        {
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            /**Save checkins JSON response To Preference**/
            CheckInPreferences.getInstance().saveString(parsed, ApiConfig.fileUserCheckinsName);
            // Both this call and the save above happen before parsing. A body that later fails to
            // parse has still replaced the stored JSON and cleared the active flag.
            application.setActive(false);
            ArrayList<CheckinDetails> array = MessageFormatter.parseCheckins(parsed);
            array = groupByPunches(array);
            return Response.success((T) array, HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (final Exception ex)
        {
            if (!GalberiaApplication.getInstance().isDebugMode())
            {
                ex.printStackTrace();
            }
            return Response.error(new ParseError(ex));
        }
    }

    @Override
    protected void deliverResponse(final T response)
    {
        if (listener != null)
        {
            listener.onResponse(response);
        }
    }

    /**
     * Reverses the input in place, then cuts it into at most numberOfCardsToShow groups of
     * punchesToCheck consecutive records. Each group is prepended, so the last group comes first.
     * Example: records r0..r6 after reversal, with 3 punches and 3 cards, form [r0 r1 r2], [r3 r4
     * r5], [r6], and the output is r6, r3 r4 r5, r0 r1 r2. Records beyond cards × punches are
     * dropped.
     */
    private ArrayList<CheckinDetails> groupByPunches(ArrayList<CheckinDetails> arrayIn)
    {
        ArrayList<CheckinDetails> arrayOut = new ArrayList<CheckinDetails>();

        if (arrayIn != null)
        {
            Collections.reverse(arrayIn);
        }

        // A null current card throws here, outside any try in this method. parseNetworkResponse
        // then returns a ParseError.
        int punchesToCheck = GalberiaApplication.getInstance().getCurrentCard().getRequiredPunches();

        // Zero required punches falls back to groups of five.
        if (punchesToCheck == 0)
        {
            punchesToCheck = 5;
        }

        final int numberOfCardsToShow = GalberiaApplication.getInstance().getCurrentCard().getNumberOfCardsToShow(arrayIn);

        try
        {
            for (int k = 0, punchIndex = 0; k < numberOfCardsToShow; k++)
            {
                final ArrayList<CheckinDetails> checkins = new ArrayList<CheckinDetails>();

                for (int i = 0; i < punchesToCheck; i++)
                {
                    try
                    {
                        // Reading past the end throws IndexOutOfBoundsException, which ends the
                        // current group early. Every later group then ends at once and adds
                        // nothing. With a null input, each get throws and is handled the same way.
                        final CheckinDetails checkinDetail = arrayIn.get(punchIndex++);
                        checkins.add(checkinDetail);
                    }
                    catch (final Exception ex)
                    {
                        if (!GalberiaApplication.getInstance().isDebugMode())
                        {
                            ex.printStackTrace();
                        }

                        break;
                    }
                }
                // Each group is prepended, so later groups come first.
                arrayOut.addAll(0, checkins);
            }
        }
        catch (final Exception ex)
        {
            if (!GalberiaApplication.getInstance().isDebugMode())
            {
                ex.printStackTrace();
            }
        }

        return arrayOut;
    }

}
