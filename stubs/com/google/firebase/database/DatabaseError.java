// Stand-in for a Realtime Database error (see FirebaseDatabase). None is ever raised here: the
// tree on this machine has no access rules and no connection to lose.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
