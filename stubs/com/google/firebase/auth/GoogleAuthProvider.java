// Stand-in for the sign-in service's Google provider, not the real library.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken != null ? idToken : String.valueOf(accessToken));
    }
}
