// Small working replacement for a file storage location over a local folder, not the real library:
// the object at path p is the file <storage root>/p (see FirebaseStorage).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final String bucket;
    private final String path; // without leading or trailing slash; "" is the root

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String seg : pathString.split("/")) {
            if (seg.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(seg);
        }
        return new StorageReference(bucket, sb.toString());
    }

    public StorageReference getParent() {
        if (path.isEmpty()) return null;
        int i = path.lastIndexOf('/');
        return new StorageReference(bucket, i < 0 ? "" : path.substring(0, i));
    }

    public StorageReference getRoot() {
        return new StorageReference(bucket, "");
    }

    public String getBucket() {
        return bucket;
    }

    /** "/a/b/c.png" ("/" for the root). */
    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        int i = path.lastIndexOf('/');
        return i < 0 ? path : path.substring(i + 1);
    }

    public FirebaseStorage getStorage() {
        return FirebaseStorage.getInstance();
    }

    File file() {
        return new File(FirebaseStorage.rootDir(), path);
    }

    /** Copies the file:// (or content://) Uri's bytes to this location. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(this);
        try (InputStream in = UploadTask.open(uri)) {
            task.finish(write(in), null);
        } catch (Exception e) {
            task.finish(0, new StorageException(StorageException.ERROR_UNKNOWN,
                    "Could not upload " + uri + ": " + e.getMessage(), e));
        }
        return task;
    }

    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask(this);
        try {
            task.finish(write(new java.io.ByteArrayInputStream(bytes)), null);
        } catch (IOException e) {
            task.finish(0, new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage(), e));
        }
        return task;
    }

    private long write(InputStream in) throws IOException {
        File target = file();
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        long n = 0;
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            for (int r; (r = in.read(buf)) > 0; ) {
                out.write(buf, 0, r);
                n += r;
            }
        }
        return n;
    }

    /** The file:// Uri of the stored object; fails when there is no object here. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File f = file();
        if (f.isFile()) {
            source.setResult(Uri.fromFile(f));
        } else {
            source.setException(notFound());
        }
        return source.getTask();
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        File f = file();
        if (f.isFile() && f.delete()) source.setResult(null);
        else source.setException(notFound());
        return source.getTask();
    }

    private StorageException notFound() {
        return new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND,
                "Object does not exist at location: " + getPath(), null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }
}
