/*
 * Sends one conditional HTTPS request carrying the client's previous ETag and passes the result to
 * the client's callbacks. A 200 delivers the new ETag and the body, and a 304 reports
 * not-modified. Any other code, or any throw, ends in onError.
 */
package com.yandex.metrica.networktasks.api;

import com.yandex.metrica.network.Response;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public class CacheControlHttpsConnectionPerformer {
    private final HttpsRequestSender requester;
    private final SSLSocketFactory sslSocketFactory;

    public void performConditionalRequest(String url, CacheControlHttpsConnectionPerformer$Client client) {
        String eTag;
        // handled is set only after a callback returns, so a throw inside onResponse or
        // onNotModified also leads to onError.
        boolean handled = false;
        try {
            Response response = this.requester.sendRequest(client.getOldETag(), url, this.sslSocketFactory);
            switch (response.getCode()) {
                case 200:
                    List list = (List) response.getHeaders().get("ETag");
                    // A missing or empty ETag list, or a null first value, becomes "", so
                    // onResponse never receives a null tag.
                    if (list == null || list.size() <= 0) {
                        eTag = "";
                    } else {
                        eTag = (String) list.get(0);
                        if (eTag == null) {
                            eTag = "";
                        }
                    }
                    client.onResponse(eTag, response.getResponseData());
                    handled = true;
                    break;
                case 304:
                    client.onNotModified();
                    handled = true;
                    break;
            }
        } catch (Throwable th) {
        }
        if (!handled) {
            client.onError();
        }
    }

    CacheControlHttpsConnectionPerformer(HttpsRequestSender httpsRequestSender, SSLSocketFactory sslSocketFactory) {
        this.requester = httpsRequestSender;
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * Each performer built this way gets its own new HttpsRequestSender.
     */
    public CacheControlHttpsConnectionPerformer(SSLSocketFactory sslSocketFactory) {
        this(new HttpsRequestSender(), sslSocketFactory);
    }
}
