// Small working replacement for a file storage location over a local folder, not the real library:
// the object at path p is the file <root>/p, root being the system property stubs.storage.dir,
// else <java.io.tmpdir>/stubs-storage.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final String path; // without leading or trailing slash; "" is the root

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String s : pathString.split("/")) if (!s.isEmpty()) sb.append(sb.length() > 0 ? "/" : "").append(s);
        return new StorageReference(sb.toString());
    }

    private File file() {
        String dir = System.getProperty("stubs.storage.dir");
        return new File(dir == null || dir.isEmpty() ? System.getProperty("java.io.tmpdir") + "/stubs-storage" : dir, path);
    }

    /** Copies the file:// Uri's bytes to this location. */
    public UploadTask putFile(Uri uri) {
        return put(uri, null);
    }

    public UploadTask putBytes(byte[] bytes) {
        return put(null, bytes);
    }

    private UploadTask put(Uri uri, byte[] bytes) {
        File f = file();
        f.getParentFile().mkdirs();
        try (InputStream in = bytes != null ? new ByteArrayInputStream(bytes) : new FileInputStream(uri.getPath())) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (Exception e) {
            return new UploadTask(Tasks.forException(new StorageException("Could not upload " + uri + ": " + e, e)));
        }
    }

    /** The file:// Uri of the stored object; fails when there is no object here. */
    public Task<Uri> getDownloadUrl() {
        File f = file();
        return f.isFile() ? Tasks.forResult(Uri.fromFile(f))
                : Tasks.forException(new StorageException("Object does not exist at location: /" + path, null));
    }
}
