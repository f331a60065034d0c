/*
 * Stand-in for Google Play services auth's GoogleAuthException (the Play services AARs cannot run here):
 * the checked failure of a token request that OAuth2Task and google-api-client-android's GoogleAccountCredential catch.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
