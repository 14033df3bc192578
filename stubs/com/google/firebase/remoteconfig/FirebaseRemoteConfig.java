// Stand-in for the remote config service, not the real library. There is no server: the values are
// the defaults from an XML resource (<defaultsMap><entry><key/><value/></entry>...</defaultsMap>),
// a fetch always succeeds and activateFetched() tells whether a fetch was waiting.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves values only from the XML defaults, with no server, unlike the real service; fetch and
 * activateFetched never change what getBoolean returns.
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> defaults = new HashMap<>();
    private boolean fetched;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setDefaults(int resourceId) {
        try {
            XmlResourceParser p = ((Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null)).getResources().getXml(resourceId);
            String key = null;
            String tag = null;
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev == XmlPullParser.START_TAG) tag = p.getName();
                else if (ev == XmlPullParser.END_TAG) tag = null;
                else if (ev == XmlPullParser.TEXT && "key".equals(tag)) key = p.getText().trim();
                else if (ev == XmlPullParser.TEXT && "value".equals(tag)) defaults.put(key, p.getText().trim());
            }
            p.close();
        } catch (Exception e) {
            throw new IllegalStateException("remote config stand-in: cannot read defaults " + resourceId, e);
        }
    }

    /**
     * Sends no request, unlike the real service: the task has already succeeded.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        fetched = true;
        return Tasks.forResult(null);
    }

    public synchronized boolean activateFetched() {
        boolean was = fetched;
        fetched = false;
        return was;
    }

    public synchronized boolean getBoolean(String key) {
        String v = defaults.get(key);
        return v != null && v.matches("(?i)true|1|yes|y|on");
    }
}
