/*
 * Holds the style of one text item: background, shadow, stroke, alignment, font, color, size,
 * opacity, typeface and a view id. The copy constructor fills a new instance by passing each
 * getter of the source to the matching setter. A field added to this class has to be added there
 * too, or copies will keep its default. TextFillFragment reads getBackgroundColor through the
 * selected view's getTextEffects.
 */
package com.Solrivo.photoeditor.designs.lite.free1.Text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class TextEffects {
    /**
     * 0 means no background; TextFillFragment turns a value of 0 into an opacity of 0.
     */
    int backgroundColor = 0;
    int textShadowColor = 0;
    /**
     * Shadow defaults are a radius of 8 and an offset of 4 on each axis; with textShadowColor at 0
     * the shadow color is fully transparent.
     */
    float shadowRadius=8;
    float shadowDx=4;
    float shadowDy=4;
    boolean stroke = false;
    int textStrokeColor=0;
    float strokeWidth =0;
    /**
     * Null until it is set, and a copy carries the null over.
     */
    Paint.Join strokeJoin;
    float strokeMiter=0;
    /**
     * Uses View's text alignment constants and defaults to centered.
     */
    int align = View.TEXT_ALIGNMENT_CENTER;
    FontItem fontItem;
    int textColor = Color.BLACK;
    float textSize = 40;
    /**
     * Defaults to 100. It is stored as given, with no range check.
     */
    int opacity = 100;
    Context context;

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Starts as Typeface.DEFAULT, so getTypeface returns non-null unless null is set on purpose.
     */
    Typeface typeface = Typeface.DEFAULT;


    public boolean isStroke() {
        return stroke;
    }

    /**
     * fontItem stays null with this constructor; every other field keeps its default.
     */
    public TextEffects(Context context){
        this.context = context;
    }
    public TextEffects(Context context, TextEffects textEffects){
        this.context = context;
        // setFontItem below stores the source's reference, so the copy and the source share one
        // FontItem, as they do the Typeface and Paint.Join objects.
        fontItem = new FontItem(context);
        setAlign(textEffects.getAlign());
        setFontItem(textEffects.getFontItem());
        setTypeface(textEffects.getTypeface());
        setOpacity(textEffects.getOpacity());
        setTextColor(textEffects.getTextColor());
        setTextSize(textEffects.getTextSize());
        setBackgroundColor(textEffects.getBackgroundColor());
        setStroke(textEffects.isStroke());
        setStrokeJoin(textEffects.getStrokeJoin());
        setStrokeMiter(textEffects.getStrokeMiter());
        setStrokeWidth(textEffects.getStrokeWidth());
        setTextStrokeColor(textEffects.getTextStrokeColor());
        // The view id is copied as well, so a copy points at the same customTextViewId as its
        // source.
        setCustomTextViewId(textEffects.getCustomTextViewId());
        setTextShadowColor(textEffects.getTextShadowColor());
        setShadowRadius(textEffects.getShadowRadius());
        setShadowDy(textEffects.getShadowDy());
        setShadowDx(textEffects.getShadowDx());
    }
    public void setStroke(boolean stroke) {
        this.stroke = stroke;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }



    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public Paint.Join getStrokeJoin() {
        return strokeJoin;
    }

    public void setStrokeJoin(Paint.Join strokeJoin) {
       this.strokeJoin = strokeJoin;
    }

    public float getStrokeMiter() {
        return strokeMiter;
    }

    public void setStrokeMiter(float strokeMiter) {
        this.strokeMiter = strokeMiter;
    }

    public FontItem getFontItem() {
        return fontItem;
    }

    public void setFontItem(FontItem fontItem) {
        this.fontItem = fontItem;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextStrokeColor() {
        return textStrokeColor;
    }

    public void setTextStrokeColor(int textStrokeColor) {
        this.textStrokeColor = textStrokeColor;
    }

    public int getTextShadowColor() {
        return textShadowColor;
    }

    public void setTextShadowColor(int textShadowColor) {
        this.textShadowColor = textShadowColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }
    /**
     * Defaults to 0 until it is set.
     */
    int customTextViewId = 0;

    public int getCustomTextViewId() {
        return customTextViewId;
    }

    public void setCustomTextViewId(int customTextViewId) {
        this.customTextViewId = customTextViewId;
    }
}
