/*
 * A text view for editor captions that copies each style change into its TextEffects object, so
 * the style can be read back and later replayed through setTextEffects. The overridden setters
 * (colour, size, alignment, typeface, background, id, shadow) call the superclass first and then
 * write the same value into textEffects. Each constructor creates textEffects and then lets init
 * read stroke attributes from XML. A stroke and a shadow exclude each other: setStroke clears the
 * shadow first, and setShadowLayer clears the stroke fields. With a stroke on, onDraw paints the
 * text twice, first stroked in the stroke colour and then filled in the text colour.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;

import com.Solrivo.photoeditor.designs.lite.free1.Activities.PhotoEditorActivity;
import com.Solrivo.photoeditor.designs.lite.free1.R;

public class CustomTextView extends AppCompatTextView {
    public TextEffects textEffects;
    /**
     * Held only for callers through its getter and setter; nothing in this class reads it.
     */
    public TextEffects tempTextEffects;
    private Paint.Join strokeJoin;
    /**
     * The Paint's stroke miter value.
     */
    private float strokeMiter;
    /**
     * The stroke width.
     */
    private float strokeWidth = 0.2F;
    /**
     * The stroke color.
     */
    private Integer strokeColor;
    /**
     * Whether onDraw strokes the text. setStroke sets it; setShadowLayer clears it, as does
     * setTextEffects when the given effects have no stroke.
     */
    public boolean stroke = true;

    public TextEffects getTextEffects() {
        return textEffects;
    }

    public TextEffects getTempTextEffects() {
        return tempTextEffects;
    }

    public void setTempTextEffects(TextEffects tempTextEffects) {
        this.tempTextEffects = tempTextEffects;
    }

    /**
     * The text's scale on the photo (the view's scale, the same on both axes).
     */
    public float currentScale() {
        return getScaleX();
    }

    /**
     * Both axes get the same factor, which lets currentScale read the X scale alone.
     */
    public void adjustScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);

            textEffects.setBackgroundColor(color);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // A dip size is stored unchanged, and a pixel size goes through
        // PhotoEditorActivity.convertPixtoDip first. Any other unit, such as sp, changes the view
        // but leaves textEffects as it was.
        if (unit == TypedValue.COMPLEX_UNIT_DIP) {
            textEffects.setTextSize(size);
        }
        if (unit == TypedValue.COMPLEX_UNIT_PX) {

            textEffects.setTextSize(PhotoEditorActivity.convertPixtoDip(size,getContext()));
        }
    }

    @Override
    public void setId(int id) {
        super.setId(id);

            textEffects.setCustomTextViewId(id);
    }

    @ColorInt
    public int getColorAlpha(@ColorInt final int color) {
        // Color.alpha gives the top byte as 0 to 255, and rounding an int leaves it unchanged; for
        // example, 0x80FF0000 gives 128.
        return Math.round(Color.alpha(color));
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);

            // onDraw calls this twice for each stroked frame, once with the stroke colour and once
            // with the saved colour, so textEffects ends each draw holding the text colour.
            textEffects.setTextColor(color);
            textEffects.setOpacity(getColorAlpha(color));
    }

    @Override
    public void setTextSize(float size) {
        // TextView's one-argument setTextSize calls the two-argument form with the sp unit, which
        // matches neither branch there, so the size is recorded here instead.
        super.setTextSize(size);

            // size is in sp; getTextSize() gives the pixels it came to.
            textEffects.setTextSize(PhotoEditorActivity.convertPixtoDip(getTextSize(),getContext()));
    }

    public CustomTextView(Context con) {
        super(con);
        // textEffects is assigned only after super() returns, and before init, whose stroke uses
        // it. Of the overrides that use it, only setTypeface checks it for null.
        textEffects = new TextEffects(con);
        // With no attributes, init does nothing, so strokeColor stays null and onDraw draws no
        // stroke, even though the stroke flag starts true.
        init(null);
    }

    public CustomTextView(Context con, AttributeSet attrs) {
        super(con, attrs);
        textEffects = new TextEffects(con);
        init(attrs);
    }

    public CustomTextView(Context con, AttributeSet attrs, int defStyle) {
        super(con, attrs, defStyle);
        textEffects = new TextEffects(con);
        init(attrs);
    }

    /**
     * Reads the stroke attributes from XML and applies them.
     */
    public void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a =
                    getContext().obtainStyledAttributes(attrs, R.styleable.CoustomTextView);

            // A stroke is read only when a stroke colour attribute is present. Width defaults to 1
            // px, miter to 10 px, and join to the value 0, which the switch maps to MITER.
            if (a.hasValue(R.styleable.CoustomTextView_textStrokeColor)) {
                // take stroke width, stroke color and stroke join from attributes
                float thickness = a.getDimensionPixelSize(R.styleable.CoustomTextView_textStrokeWidth, 1);
                int color = a.getColor(R.styleable.CoustomTextView_textStrokeColor, Color.BLACK);
                float strokeMiter =
                        a.getDimensionPixelSize(R.styleable.CoustomTextView_textStrokeMiter, 10);
                Paint.Join strokeJoin = null;

                // A join value other than 0, 1 or 2 leaves strokeJoin null.
                switch (a.getInt(R.styleable.CoustomTextView_textStrokeJoinStyle, 0)) {
                    case 0:
                        strokeJoin = Paint.Join.MITER;
                        break;
                    case 1:
                        strokeJoin = Paint.Join.BEVEL;
                        break;
                    case 2:
                        strokeJoin = Paint.Join.ROUND;
                        break;
                }

                // setStroke takes the width as a factor of the text size; the attribute is in pixels.
                setStroke(thickness / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getTextSize(), getResources().getDisplayMetrics()), color, strokeJoin, strokeMiter);
            }
        }
    }

    /**
     * <p>Sets stroke width, stroke color, stroke join style and stroke miter</p>
     *
     * @param strokeJoin The Join style that is used when stroking the shape.
     */

    public void setStroke(float width, int color, Paint.Join strokeJoin, float strokeMiter) {
        // setShadowLayer also resets the stroke fields in textEffects and sets the flag to false,
        // so the stroke values have to be written after this call, as they are below.
        setShadowLayer(0, 0, 0, 0);

            textEffects.setTextShadowColor(0);
            textEffects.setTextStrokeColor(color);
            textEffects.setStrokeJoin(strokeJoin);
            textEffects.setStrokeMiter(strokeMiter);
            // Width is a factor of the text size run through a dip conversion. For example, text
            // size 40 at density 2.0 with width 0.1 gives 8 px. The factor is kept, as
            // setTextEffects passes it back here.
            textEffects.setStrokeWidth(width);


        stroke = true;

            textEffects.setStroke(stroke);
            this.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getTextSize(), getResources().getDisplayMetrics()) * width;
            this.strokeColor = color;
            this.strokeJoin = strokeJoin;
            // The miter is passed in dip and kept in px for the paint, while textEffects keeps the
            // dip value that was passed in.
            this.strokeMiter = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeMiter, getResources().getDisplayMetrics());
            // Triggers a redraw so that onDraw paints with the new stroke values.
            invalidate();
    }

    @Override
    public void setTextAlignment(int textAlignment) {

        super.setTextAlignment(textAlignment);

            textEffects.setAlign(textAlignment);
    }

    /**
     * Replays a saved TextEffects onto this view. Each setter called here also writes into this
     * view's own textEffects, so afterwards it matches the given one. The shadow is applied before
     * the stroke because setStroke clears the shadow and setShadowLayer clears the stroke, so a
     * stroke, when present, is the one that stays. Null does nothing.
     */
    public void setTextEffects(TextEffects effects) {
        if (effects != null) {
            setTypeface(effects.getTypeface());
            setTextColor(effects.getTextColor());
            setTextAlignment(effects.getAlign());
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, effects.getTextSize());
            // A shadow colour of 0 is taken to mean no shadow.
            if (effects.getTextShadowColor() != 0) {
                setShadowLayer(0, 0, 0, 0);
                setShadowLayer(effects.getShadowRadius(), effects.getShadowDx(), effects.getShadowDy(), effects.getTextShadowColor());
            } else {
                setShadowLayer(0, 0, 0, 0);
            }
            if (effects.isStroke()) {
                stroke = true;
                // effects.strokeWidth is the factor of the text size, not pixels, which is the
                // form setStroke expects.
                setStroke(effects.strokeWidth, effects.getTextStrokeColor(), effects.getStrokeJoin(), effects.getStrokeMiter());
            }
            else{
                // With no stroke, only the flag is written, because the shadow call above has
                // already zeroed the stroke fields in textEffects.
                stroke = false;
                textEffects.setStroke(effects.isStroke());
            }
        }
    }

    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);
        // textEffects is still null while the superclass constructor runs
        if (textEffects != null) {
            if (typeface != null)
                textEffects.setTypeface(typeface);
            else
                textEffects.setTypeface(Typeface.DEFAULT);

                // The static current font item from FontToolsFragment is copied in whenever one is
                // set, whatever typeface is passed.
                if(FontToolsFragment.currentFontItem!=null) {
                    textEffects.setFontItem(FontToolsFragment.currentFontItem);
                }
        }
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        // Every call, including the zero call from setStroke, wipes the stroke colour, width,
        // miter, join and flag in textEffects, and sets the shadow fields from the arguments.
        textEffects.setTextShadowColor(color);
        textEffects.setShadowDx(dx);
        textEffects.setShadowDy(dy);
        textEffects.setTextStrokeColor(0);
        textEffects.setStrokeWidth(0f);
        textEffects.setStrokeMiter(0f);
        textEffects.setStrokeJoin(null);
        stroke = false;
        textEffects.setStroke(stroke);
        textEffects.setShadowRadius(radius);
        Log.i("shadow", textEffects.getShadowRadius() + "f");
        super.setShadowLayer(radius, dx, dy, color);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Saved so the text colour can be restored after the stroke pass.
        int color = getCurrentTextColor();

        if (strokeColor != null && stroke == true) {
            TextPaint paint = getPaint();

            // Stroke pass: the paint switches to fill-and-stroke with the stored join, miter and
            // pixel width, and the text colour is set to the stroke colour before the first draw.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeJoin(strokeJoin);
            paint.setStrokeMiter(strokeMiter);
            this.setTextColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            // Stores the width back as a factor of the current text size, the inverse of
            // setStroke. For example, 8 px at getTextSize() 40 and density 2.0 gives 8 / 80 = 0.1,
            // so the factor follows later text-size changes while the pixel width stays fixed.
            textEffects.setStrokeWidth(strokeWidth / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getTextSize(), getResources().getDisplayMetrics()));
            super.onDraw(canvas);

            // Back to plain fill and the saved colour, so the final draw fills the text on top of
            // the stroke.
            paint.setStyle(Paint.Style.FILL);
            this.setTextColor(color);
        }

        // Without a stroke, only this single fill draw runs.
        super.onDraw(canvas);
    }
}
