// Stand-in for Google sign-in (Play Services), which cannot be had here: a token is made from the account's e-mail and
// the scope; with no account there is no token.
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope) throws IOException {
        if (accountName == null) {
            throw new IOException("No account signed in");
        }
        return Base64.encodeToString((accountName + " " + scope).getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
