// Stand-in for the result of FirebaseInstanceId.getInstanceId(): the id and token made on this
// machine.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
