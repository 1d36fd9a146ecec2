package com.Solrivo.photoeditor.designs.lite.free1.PhotoEditorSDK;

import android.graphics.PointF;

/**
 * A 2D vector, e.g. the span between two fingers.
 */
public class Vector2D extends PointF {

    public Vector2D() {
        super();
    }

    public Vector2D(float x, float y) {
        super(x, y);
    }

    /**
     * Signed angle from v1 to v2 in degrees, within [-180, 180]. Screen y grows downward, so a
     * positive angle turns clockwise, as View.setRotation does.
     */
    public static float getAngle(Vector2D v1, Vector2D v2) {
        double degrees = Math.toDegrees(Math.atan2(v2.y, v2.x) - Math.atan2(v1.y, v1.x));
        if (degrees > 180.0) {
            degrees -= 360.0;
        } else if (degrees < -180.0) {
            degrees += 360.0;
        }
        return (float) degrees;
    }
}
