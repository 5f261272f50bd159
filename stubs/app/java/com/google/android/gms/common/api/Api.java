// Stand-in for Google sign-in (Play Services), which cannot be had here: an API that a client can be built with.
package com.google.android.gms.common.api;

public class Api<O> {
}
