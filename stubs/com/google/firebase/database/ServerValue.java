// Stand-in for the realtime database's server values, not the real library: TIMESTAMP is a marker
// map that the in-process tree replaces with System.currentTimeMillis() when a write lands.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
