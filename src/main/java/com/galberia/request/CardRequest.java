/*
 * Loads the user's card metadata with a signed GET, decodes it into a list of Card, and updates
 * application state before delivery. On a Volley worker thread, parsing does four things: it flags
 * a forced update when the x-max-android header exceeds the app's version code, stamps the first
 * card, stores it as the current card, and keeps the raw response. Delivery then uses that
 * response to start beacon tracking unless the server answered 304, and passes the list to the
 * listener. Both methods cast the result to ArrayList<Card>, so the Type must decode to that.
 */
package com.galberia.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.background.MessageFormatter;
import com.galberia.models.Card;
import com.galberia.utils.AppUtils;
import com.galberia.utils.BeaconTracker;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class CardRequest<T> extends Request<T>
{
    private Priority priority = Priority.NORMAL;
    private Context context = null;
    private Response.Listener<T> listener;
    private final Gson gson;
    private Type type;
    /**
     * parseNetworkResponse writes this and deliverResponse reads it. Volley delivers only after a
     * successful parse, so it is set by the time delivery runs.
     */
    private NetworkResponse lastResponse = null;
    private String cardHash;
    private boolean isInitialLoad;

    public CardRequest(Context context, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener, String cardHash, Priority priority, boolean isInitialLoad)
    {
        // No card id appears in the path. The URL is the metadata URL plus client and cardHash.
        super(Method.GET, signUrl(EndpointUrls.getInstance().getCardMetadataUrl(), cardHash), errorListener);
        this.context = context;
        this.priority = priority;
        this.type = type;
        this.listener = listener;
        gson = new Gson();
        this.cardHash = cardHash;
        this.isInitialLoad = isInitialLoad;
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), 1));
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
        // Unlike the other signed requests in this package, no Authorization header is added here.
        // Only the default headers, the hash and the digest are sent.
        Map<String, String> headers = AppUtils.addDefaultHeaders(null);
        String xPchDigest = null;

        try
        {
            final String endpoint = GalberiaApplication.getInstance().getVersionedString(R.string.API_Card_Metadata);

            final String url = signUrl(endpoint, cardHash);

            xPchDigest = AppUtils.signHmacSha256Hex(url, "");

            headers.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + cardHash));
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
    public Priority getPriority()
    {
        return priority;
    }

    @Override
    protected void deliverResponse(final T response)
    {
        // This reads the lastResponse stored during parsing, so delivery depends on
        // parseNetworkResponse having run first.
        trackBeaconsIfModified(lastResponse);

        // The cast throws ClassCastException if the decoded object is not an ArrayList.
        final ArrayList<Card> cards = (ArrayList<Card>) response;

        if (listener != null)
        {
            listener.onResponse((T) cards);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        Map<String, String> headers = response.headers;

        boolean isForceUpdate = false;

        if (headers != null)
        {
            String maxAndroid = headers.get("x-max-android");

            // Example: with app version code 40, a header of "42" sets the flag, while "40" or
            // "4.2" (not digits only) leaves it false. A digit string beyond int range makes
            // parseInt throw before the try below.
            if (!TextUtils.isEmpty(maxAndroid) && TextUtils.isDigitsOnly(maxAndroid))
            {
                isForceUpdate = AppUtils.getAppVersionCode() < Integer.parseInt(maxAndroid);
            }
        }

        try
        {
            lastResponse = response;

            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // Gson returns null for an empty body. The size check then throws, and the outer catch
            // turns that into a ParseError.
            ArrayList<Card> cards = gson.fromJson(parsed, type);

            if (cards.size() > 0)
            {
                // Only the first card carries the force-update flag, so readers must check index
                // 0.
                cards.get(0).setShowForceUpdate(isForceUpdate);
            }

            try
            {
                // The stored card is removed before any replacement. On an initial load with no
                // cards, the preference is therefore cleared but setCurrentCard is not called.
                GalberiaApplication.getInstance().getPreferences().remove("current_card");

                if (cards.size() > 0)
                {
                    if (cards.get(0).getBusinessLocation() != null)
                    {
                        cards.get(0).setBusinessLocation(MessageFormatter.updateBusinessLocation(cards.get(0).getBusinessLocation()));
                    }
                    // Stamps the parse time as epoch milliseconds.
                    cards.get(0).setCardLastUpdatedOn(Calendar.getInstance().getTime().getTime());

                    GalberiaApplication.getInstance().setCurrentCard(cards.get(0));

                    // On an initial load, a non-empty result sets the application's force-update
                    // state to true, whatever the header check above found.
                    if ( isInitialLoad )
                    {
                        GalberiaApplication.getInstance().setForceUpdate(true);
                    }
                }
                else if ( !isInitialLoad )
                {
                    // After the initial load, an empty list clears the current card.
                    GalberiaApplication.getInstance().setCurrentCard((Card) null);
                }
            }
            catch (final Exception ex)
            {
                // Failures while storing state are only logged, so the cards are still returned as
                // a success.
                if (!GalberiaApplication.getInstance().isDebugMode())
                {
                    ex.printStackTrace();
                }
            }

            return Response.success((T) cards, HttpHeaderParser.parseCacheHeaders(response));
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

    private void trackBeaconsIfModified(NetworkResponse response)
    {
        // A 304 means the card data has not changed. The tracker starts only for new data, and
        // only when the campaign resource flag is true.
        boolean isModified = response.statusCode != 304;

        if (isModified)
        {
            if (!context.getResources().getBoolean(R.bool.doTrackBeaconsForCampaign))
            {
                return;
            }

            new BeaconTracker(context).start();
        }
    }
}
