// Stand-in for the realtime database's server values: TIMESTAMP is a marker map that the
// in-process tree replaces with System.currentTimeMillis() when a write lands. Not the real library.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP =
            Collections.unmodifiableMap(Collections.singletonMap(".sv", "timestamp"));

    private ServerValue() {
    }
}
