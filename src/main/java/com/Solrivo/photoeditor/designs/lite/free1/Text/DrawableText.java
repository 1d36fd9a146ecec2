/*
 * A transparent view where the user traces a path by touch, and the current text is drawn along
 * that path. In onDraw the filled text is drawn with drawPaint, then the traced line with the pink
 * guide paint, then the optional outline with strokePaint. The edit methods change drawPaint, and
 * strokePaint once setStroke has created it, then invalidate the view so onDraw repaints with the
 * new settings. A touch down starts a contour, moves extend it, and lifting the finger hides the
 * guide line.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.Solrivo.photoeditor.designs.lite.free1.R;

public class DrawableText extends View {

    View finalView;
    int textColor;
    String theText = "";
    public Paint drawPaint;
    public Path drawPath;
    public Canvas drawCanvas;

    /**
     * Set to true the first time a finger lifts, which marks that a path has been traced. It is
     * never reset here, not even by redraw.
     */
    public boolean checkTheText;
    public static boolean done;

    public Paint drawPaint1;
    /**
     * Null until setStroke runs. Every draw and edit method checks for null, so a text without an
     * outline skips the second pass.
     */
    public Paint strokePaint;


    public View getFinalView() {
        return finalView;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Only the fill colour changes. The outline keeps its own colour, because strokePaint is a
     * separate paint. setColor also replaces the alpha set by editAlpha with the colour's own
     * alpha.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        drawPaint.setColor(textColor);
        Log.e("-amira", "out");
        drawCanvas.drawTextOnPath(getTheText(), drawPath, 0, 0, drawPaint);
        if (strokePaint != null) {
            drawCanvas.drawTextOnPath(getTheText(), drawPath, 0, 0, strokePaint);
            Log.e("amira", "ok");
        }
        invalidate();
    }

    /**
     * Clears the traced path and restores the pink, 3-pixel guide that ACTION_UP made transparent,
     * so the next touch traces a new path. Until then the text has no path to follow and nothing
     * shows.
     */
    public void redraw() {
        drawCanvas.save();
        drawCanvas.restore();
        drawPath.reset();
        drawPaint1.reset();
        drawPaint1.setColor(getResources().getColor(R.color.pink));

        drawPaint1.setStyle(Paint.Style.STROKE);
        drawPaint1.setStrokeWidth(3);
        drawPaint1.setAntiAlias(true);

        invalidate();

    }

    public void editText(String text) {
        setTheText(text);
        drawCanvas.drawTextOnPath(getTheText(), drawPath, 0, 0, drawPaint);
        if (strokePaint != null) {
            drawCanvas.drawTextOnPath(getTheText(), drawPath, 0, 0, strokePaint);

            Log.e("amira", "yes");
        }
        invalidate();
    }


    /**
     * The typeface goes on both paints so the outline stays aligned with the filled glyphs.
     */
    public void editFont(Typeface typeface) {
        drawPaint.setTypeface(typeface);
        drawCanvas.drawTextOnPath(getTheText(), drawPath, 0, 0, drawPaint);

        if (strokePaint != null) {
            strokePaint.setTypeface(typeface);
            drawCanvas.drawTextOnPath(getTheText(), drawPath, 0, 0, strokePaint);

        }
        invalidate();
    }

    /**
     * Alpha runs from 0 (invisible) to 255 (opaque). It is applied to both paints so the fill and
     * the outline fade together.
     */
    public void editAlpha(int alpha) {
        drawPaint.setAlpha(alpha);
        drawCanvas.drawTextOnPath(getTheText(), drawPath, 0, 0, drawPaint);


        if (strokePaint != null) {
            strokePaint.setAlpha(alpha);
            drawCanvas.drawTextOnPath(getTheText(), drawPath, 0, 0, strokePaint);

        }
        invalidate();

    }

    public int getTextAlpha() {
        return drawPaint.getAlpha();
    }

    /**
     * The size is applied to both paints, because an outline at the old size would no longer sit
     * on the glyphs.
     */
    public void editSize(float size) {
        drawPaint.setTextSize(size);
        drawCanvas.drawTextOnPath(getTheText(), drawPath, 0, 0, drawPaint);


        if (strokePaint != null) {
            strokePaint.setTextSize(size);
            drawCanvas.drawTextOnPath(getTheText(), drawPath, 0, 0, strokePaint);

        }
        invalidate();
    }


    /**
     * The shadow has a blur radius of 6 and is offset 4 pixels right and 4 pixels down, set on the
     * fill paint only. A paint has one shadow layer, so this replaces one set by setTheBackground.
     */
    public void setShadow(int color) {
        drawPaint.setShadowLayer(6, 4, 4,
                color);
        drawCanvas.drawTextOnPath(getTheText(), drawPath, 0, 0, drawPaint);
        invalidate();
    }

    public void setStroke(int color) {
        // Copying drawPaint carries over its current typeface, size, alpha and shadow. Each call
        // replaces any earlier outline paint, and font or size changes made after the copy are
        // pushed to it by the edit methods.
        strokePaint = new Paint(drawPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(color);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeWidth(2);
        // A miter limit of 1 with a 2-pixel width keeps the outline's corners from spiking out at
        // sharp glyph angles.
        strokePaint.setStrokeMiter(1);

        drawCanvas.drawTextOnPath(getTheText(), drawPath, 0, 0, drawPaint);
        drawCanvas.drawTextOnPath(getTheText(), drawPath, 0, 0, strokePaint);

        invalidate();
    }

    public float getTheTextSize() {
        return drawPaint.getTextSize();
    }

    public String getTheText() {
        return theText;
    }

    public void setTheText(String theText) {
        this.theText = theText;
    }


    public void setTheBackground(int color) {
        // Uses the same single shadow layer as setShadow, with a tighter blur of 2 and the same
        // 4,4 offset, so calling it replaces the shadow from setShadow.
        drawPaint.setShadowLayer(2, 4, 4,
                color);
        drawCanvas.drawTextOnPath(getTheText(), drawPath, 0, 0, drawPaint);
        invalidate();

    }


    //set up init paint object
    public DrawableText(Context context) {
        // When created in code the starting text size is 100. The two XML-inflation constructors
        // start at 50.
        super(context);
        setBackgroundColor(Color.TRANSPARENT);

        drawPaint = new Paint();
        drawPath = new Path();

        setFocusable(true);

        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setColor(Color.WHITE);
        drawPaint.setStrokeWidth(3);

        drawPaint.setAntiAlias(true);
        // FILL_AND_STROKE with width 3 fills each glyph and also thickens its edge by half that
        // width on each side.
        drawPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        drawPaint.setTextSize(100);
        drawPaint.setColor(Color.WHITE);


        drawCanvas = new Canvas();


        drawPaint1 = new Paint();


        drawPaint1.setStyle(Paint.Style.STROKE);
        drawPaint1.setColor(context.getResources().getColor(R.color.pink));
        drawPaint1.setStrokeWidth(3);
        drawPaint1.setAntiAlias(true);


    }


    public DrawableText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(Color.TRANSPARENT);

        drawPaint = new Paint();
        drawPath = new Path();

        setFocusable(true);

        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setColor(Color.WHITE);
        drawPaint.setStrokeWidth(3);

        drawPaint.setAntiAlias(true);
        drawPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        drawPaint.setTextSize(50);
        drawPaint.setColor(Color.WHITE);


        drawCanvas = new Canvas();

        drawPaint1 = new Paint();


        drawPaint1.setStyle(Paint.Style.STROKE);
        drawPaint1.setColor(context.getResources().getColor(R.color.pink));
        drawPaint1.setStrokeWidth(3);
        drawPaint1.setAntiAlias(true);


    }

    public DrawableText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundColor(Color.TRANSPARENT);

        drawPaint = new Paint();
        drawPath = new Path();

        setFocusable(true);

        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setColor(Color.WHITE);
        drawPaint.setStrokeWidth(3);

        drawPaint.setAntiAlias(true);
        drawPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        drawPaint.setTextSize(50);
        drawPaint.setColor(Color.WHITE);


        drawCanvas = new Canvas();


        drawPaint1 = new Paint();


        drawPaint1.setStyle(Paint.Style.STROKE);
        drawPaint1.setColor(context.getResources().getColor(R.color.pink));
        drawPaint1.setStrokeWidth(3);
        drawPaint1.setAntiAlias(true);



    }


    //callback, just draw view content
    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The order sets the layering: the filled text first, then the guide path over it, then
        // the outline on top of both.
        canvas.drawTextOnPath(theText, drawPath, 0, 0, drawPaint);

        canvas.drawPath(drawPath, drawPaint1);
        if (strokePaint != null) {
            canvas.drawTextOnPath(theText, drawPath, 0, 0, strokePaint);
        }

    }

    //respond to touch interaction
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        float touchX = event.getX();
        float touchY = event.getY();

        // The hardware layer is set on every touch event, before the path is changed.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        //respond to down, move and up events
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // A new contour is added, but earlier contours stay in the path until redraw
                // resets it.
                drawPath.moveTo(touchX, touchY);
                break;

            case MotionEvent.ACTION_MOVE:
                drawPath.lineTo(touchX, touchY);

                break;
            case MotionEvent.ACTION_UP:


                checkTheText = true;
                //request to re-draw view
                drawPaint1.setColor(Color.TRANSPARENT);
                invalidate();
                break;
            default:
                // Other actions, such as cancel, are not consumed and leave the path unchanged.
                return false;
        }

        //redraw
        invalidate();
        // Returning true for the down event is what makes the view keep receiving the move and up
        // events of the same gesture.
        return true;
    }


}
