// Small working replacement for the file storage service over a local folder, not the real
// library. Objects of every bucket live under one root folder: the system property
// stubs.storage.dir, else <java.io.tmpdir>/stubs-storage.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    public static final String ROOT_PROPERTY = "stubs.storage.dir";
    static final String DEFAULT_BUCKET = "stubs-bucket.appspot.com";

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    static File rootDir() {
        String dir = System.getProperty(ROOT_PROPERTY);
        if (dir == null || dir.isEmpty()) {
            return new File(System.getProperty("java.io.tmpdir"), "stubs-storage");
        }
        return new File(dir);
    }

    public StorageReference getReference() {
        return new StorageReference(DEFAULT_BUCKET, "");
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }

    /** Any gs://bucket/path (or http(s) URL): the bucket is remembered, the path is used. */
    public StorageReference getReferenceFromUrl(String url) {
        if (url == null) throw new IllegalArgumentException("url cannot be null");
        String rest = url;
        int scheme = rest.indexOf("://");
        if (scheme >= 0) rest = rest.substring(scheme + 3);
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "" : rest.substring(slash + 1);
        if (bucket.isEmpty()) throw new IllegalArgumentException("The storage Uri could not be parsed.");
        return new StorageReference(bucket, "").child(path);
    }
}
