// Stand-in for the sign-in service's user, not the real library.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    /** null for an anonymous user. */
    public String getEmail() {
        return email;
    }
}
