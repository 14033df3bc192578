// Stand-in for the sign-in service, not the real library. No server: an anonymous sign-in makes a
// new user with a random uid and no email; a Google credential makes a user with an email (the token
// when it looks like an address, else user-<uid>@gmail.com) and a uid fixed by the token. The
// signed-in user is kept in a static field, so it survives activity restarts within the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(uid(UUID.randomUUID()), null);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.token;
        String uid = uid(UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)));
        return signIn(uid, token.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? token : "user-" + uid + "@gmail.com");
    }

    public void signOut() {
        currentUser = null;
    }

    private static String uid(UUID id) {
        return id.toString().replace("-", "").substring(0, 28);
    }

    private static Task<AuthResult> signIn(String uid, String email) {
        currentUser = new FirebaseUser(uid, email);
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
