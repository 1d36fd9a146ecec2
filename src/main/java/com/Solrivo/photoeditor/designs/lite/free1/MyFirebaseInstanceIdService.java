package com.Solrivo.photoeditor.designs.lite.free1;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Firebase calls this when a registration token is created or rotated. The new token may be
     * null if it is not yet available.
     */
    @Override
    public void onTokenRefresh() {

        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //calling the method store token and passing token
        sendRegistrationToServer(refreshedToken);
    }


    private void sendRegistrationToServer(String token) {
        //Stub for storing the token on a server
    }
}
