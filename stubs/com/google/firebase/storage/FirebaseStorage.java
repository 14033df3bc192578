// Small working replacement for the file storage service over a local folder, not the real
// library: the objects of every bucket live under one root folder (see StorageReference).
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** gs://bucket/path: the path is used, the bucket ignored. */
    public StorageReference getReferenceFromUrl(String url) {
        return getReference().child(url.replaceFirst("^\\w+://[^/]*", ""));
    }
}
