// Stand-in for Google sign-in (Play Services), which cannot be had here: a failed connection.
package com.google.android.gms.common;

public class ConnectionResult {
}
