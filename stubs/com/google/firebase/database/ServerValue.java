// Stand-in for the Realtime Database's server values (see FirebaseDatabase): TIMESTAMP is replaced
// by the time of the write in milliseconds.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
