/*
 * Draws "progress%" above the thumb of a SeekBar and raises the top padding by the text height so
 * the bar leaves room for the text. setMyPadding sets the base padding, and the text-size setter
 * adds the text height again. A direct setPadding call would drop that extra room.
 */
package com.dalralio.yinbiqing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** SeekBar that draws its progress number above the thumb. */
public class NumberSeekBar extends SeekBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int padL, padT, padR, padB;
    /**
     * Extra pixel offsets added to the text position; the image and text pairs are simply summed.
     */
    private float imageX, imageY, textX, textY;

    public NumberSeekBar(Context context) {
        this(context, null);
    }

    public NumberSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(30);
        applyPadding();
    }

    public void setTextSize(float px) {
        paint.setTextSize(px);
        applyPadding();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setMyPadding(int left, int top, int right, int bottom) {
        padL = left;
        padT = top;
        padR = right;
        padB = bottom;
        applyPadding();
    }

    public void setImagePadding(float x, float y) {
        imageX = x;
        imageY = y;
        invalidate();
    }

    public void setTextPadding(float x, float y) {
        textX = x;
        textY = y;
        invalidate();
    }

    private float textHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.max(fm.descent - fm.ascent, paint.getTextSize());
    }

    // room for the number above the bar
    private void applyPadding() {
        setPadding(padL, padT + (int) Math.ceil(textHeight()), padR, padB);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = getProgress() + "%";
        Drawable thumb = getThumb();
        float cx;
        if (thumb != null && !thumb.getBounds().isEmpty()) {
            // Thumb bounds are in the track's space, so adding the left padding and subtracting
            // the thumb offset maps its centre into view coordinates.
            cx = getPaddingLeft() - getThumbOffset() + thumb.getBounds().centerX();
        } else {
            int avail = getWidth() - getPaddingLeft() - getPaddingRight();
            // Used when the thumb has no usable bounds. Example: width 500 with paddings of 20
            // each and progress 30 of 100 gives cx = 20 + 460 × 0.3 = 158.
            cx = getPaddingLeft() + (getMax() > 0 ? avail * getProgress() / (float) getMax() : 0);
        }
        float x = cx + imageX - paint.measureText(text) / 2 + textX;
        // Keeps the whole text inside the view's width.
        x = Math.max(0, Math.min(x, getWidth() - paint.measureText(text)));
        // Places the baseline so the text's bottom sits at the base top padding plus the text
        // height, just above the bar area.
        float y = padT + textHeight() - paint.getFontMetrics().descent + imageY + textY;
        canvas.drawText(text, x, y, paint);
    }
}
