package react;

import android.content.ContentValues;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Writes ContentValues as a URL query: name=value pairs joined by '&', each name and value
 * URL-encoded in the given charset, e.g. client=abc&hash=1500000000000.
 */
public class QueryEncoder {

    /**
     * A null value is written as "null"; an unknown charset throws IllegalArgumentException.
     */
    public static String encode(ContentValues params, String charset) {
        StringBuilder query = new StringBuilder();
        for (String name : params.keySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            try {
                query.append(URLEncoder.encode(name, charset)).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(name)), charset));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return query.toString();
    }
}
