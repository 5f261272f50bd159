package com.jalsania.nutritionalvalues.utils;

import android.util.Log;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Sets HttpsURLConnection, and so Volley, to the platform's certificate checks: the server's
 * certificate must come from an authority that the device trusts and name the server's host.
 */
public class NukeVolleySSLCerts {

    public static void nuke() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform's defaults; only the
            // random source is supplied here.
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            Log.e("NukeVolleySSLCerts", "Could not set up the server's certificate checks", e);
        }
    }
}
