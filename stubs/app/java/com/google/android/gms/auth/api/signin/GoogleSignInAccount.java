// Stand-in for Google sign-in (Play Services), which cannot be had here: a signed-in account is its e-mail.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
