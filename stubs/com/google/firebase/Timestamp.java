// Stand-in for com.google.firebase.Timestamp, which came with Firestore (not served here): a point
// in time, made from a Date and ordered by time. The Firestore stand-in keeps it in its JSON file
// as {"$timestamp": <milliseconds since 1970>}.
package com.google.firebase;

import java.util.Date;

public class Timestamp implements Comparable<Timestamp> {
    private final long millis;

    public Timestamp(Date date) {
        millis = date.getTime();
    }

    public Date toDate() {
        return new Date(millis);
    }

    @Override
    public int compareTo(Timestamp other) {
        return Long.compare(millis, other.millis);
    }
}
