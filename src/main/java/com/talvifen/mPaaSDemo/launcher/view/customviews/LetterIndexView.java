/*
 * Draws a vertical column of evenly spaced, centred letters and reports which letter a finger is
 * on. dispatchTouchEvent turns each down or move y into a row, using the inverse of onDraw's
 * spacing, and passes that letter to the listener's onHit. Up or cancel calls onCancel instead.
 * Drawing and hit mapping share itemHeight and marginTop, so hit results depend on the last draw.
 * Letters default to A to Z and can be replaced with setLetters.
 */
package com.talvifen.mPaaSDemo.launcher.view.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talvifen.library.util.ViewUtil;

/**
 * 字母索引view
 */
public class LetterIndexView extends View {

    private Paint paint = new Paint();

    /**
     * True between a down and the next up or cancel; onHit does nothing while it is false.
     */
    private boolean hit;

    /**
     * Text height of one row. 0 means not yet measured; once set, it is kept for later draws.
     */
    private float itemHeight;
    /**
     * Baseline of the first row, set by onDraw. It stays 0 until the first draw, so touches before
     * that are mapped from the top edge.
     */
    private float marginTop;

    private String[] letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Width used when the parent does not force one, taken from ViewUtil.dp2px for 24.
     */
    private final int DEFAULT_WIDTH;

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterIndexView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#333333"));
        paint.setFakeBoldText(true);

        DEFAULT_WIDTH = ViewUtil.dp2px(context, 24);
    }

    private OnTouchingLetterChangedListener touchingLetterChangedListener;

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = ViewUtil.dp2px(getContext(), 10);
        paint.setTextSize(textSize);

        int margin = ViewUtil.dp2px(getContext(), 3);
        // Row height is worked out once, on the first draw, and the top offset on every draw. marginTop centres n
        // rows with n-1 gaps between them. Height 800, row 20, margin 5 and 26 letters give (805 -
        // 25*26)/2 = 77.5.
        if (itemHeight == 0) {
            itemHeight = ViewUtil.getTextHeight(paint);
        }
        marginTop = ((getHeight() + margin) - (itemHeight + margin) * letters.length) / 2;

        float x = getWidth();
        for (int i = 0; i < letters.length; i++) {
            // y is a text baseline, so each letter's glyphs sit above its y.
            float y = marginTop + (itemHeight + margin) * i;
            // Centre alignment at x/2 puts each letter in the middle of the column width.
            canvas.drawText(letters[i], x / 2, y, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getWidthSize(widthMeasureSpec);
        // Height follows the parent's spec; only the width has a custom default.
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int getWidthSize(int measureSpec) {

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                // AT_MOST caps the width at DEFAULT_WIDTH but shrinks when less is offered: 40 px
                // offered with a default of 60 gives 40.
                if (size >= DEFAULT_WIDTH) {
                    return DEFAULT_WIDTH;
                } else {
                    return size;
                }
            case MeasureSpec.UNSPECIFIED:
            default:
                return DEFAULT_WIDTH;
        }
    }

    /**
     * Inverts the row formula from onDraw. With marginTop 77.5, row 20 and margin 5, y = 130 gives
     * (130 - 77.5 + 20) / 25 = 2.9, so index 2 ("C"). Touches above or below the column clamp to
     * the first or last letter.
     */
    private void onHit(float y) {
        if (!hit) {
            return;
        }

        if (touchingLetterChangedListener != null) {
            int margin = ViewUtil.dp2px(getContext(), 3);
            y = y - marginTop;
            // Adding itemHeight makes the glyph area above each baseline count as part of that
            // row.
            y = y + itemHeight;
            int value = (int) (y / (itemHeight + margin));

            value = Math.max(value, 0);
            value = Math.min(value, letters.length - 1);
            touchingLetterChangedListener.onHit(letters[value]);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // hit must be set before onHit, which returns at once while it is false.
                hit = true;
                onHit(event.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                onHit(event.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hit = false;
                if (touchingLetterChangedListener != null) {
                    touchingLetterChangedListener.onCancel();
                }
                invalidate();
                break;
            default:
                invalidate();
                break;
        }
        // Returning true for every event, including down, keeps the following move and up events
        // coming to this view.
        return true;
    }

    public void setLetters(String[] letters) {
        // itemHeight is not reset; marginTop is recomputed on the redraw this schedules.
        this.letters = letters;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener touchingLetterChangedListener) {
        this.touchingLetterChangedListener = touchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onHit(String key);

        void onCancel();
    }
}
