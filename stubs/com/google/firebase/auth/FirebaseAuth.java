// Stand-in for the sign-in service, not the real library. No server: an anonymous sign-in makes a
// new user with a random uid and no email; a Google credential makes a user with an email (the id
// token when it looks like an address, else user-<uid>@gmail.com) and a uid fixed by the token. The
// signed-in user is kept in a static field, so it survives activity restarts within the process.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static volatile FirebaseUser currentUser;
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        return signIn(new FirebaseUser(uid, null, null, true));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.idToken != null ? credential.idToken
                : String.valueOf(credential.accessToken);
        String uid = UUID.nameUUIDFromBytes((credential.provider + ":" + token)
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28);
        String email = token.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? token : "user-" + uid + "@gmail.com";
        String name = email.substring(0, email.indexOf('@'));
        return signIn(new FirebaseUser(uid, email, name, false));
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(new AuthResult(user));
        notifyListeners();
        return source.getTask();
    }

    private void notifyListeners() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener l : listeners) l.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
