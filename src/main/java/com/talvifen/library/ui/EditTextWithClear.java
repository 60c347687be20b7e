/*
 * Extends EditText so that a clear icon shows at the right edge whenever the field holds text, and
 * tapping that icon empties the field. init picks the icon, and a TextWatcher then calls setImage
 * after every edit to show or hide it. onTouchEvent hit-tests the right drawable when the finger
 * lifts. The left logo is drawn by the same setImage call, which runs only at construction and
 * after text changes, so both setters take visible effect on the next edit.
 */
package com.talvifen.library.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.talvifen.library.R;
import com.talvifen.library.util.ViewUtil;

public class EditTextWithClear extends EditText {

    private Context mContext;
    private Drawable icClear;
    private Drawable icLogo;

    public EditTextWithClear(Context context) {
        this(context, null);
    }

    public EditTextWithClear(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextWithClear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        init();
    }

    private void init() {
        // Index 2 of getCompoundDrawables is the right drawable, so a right icon given through
        // layout attributes becomes the clear icon; otherwise the library's delete drawable is
        // used.
        icClear = getCompoundDrawables()[2];
        if (icClear == null) {
            icClear = ContextCompat.getDrawable(mContext, R.drawable.ebei_btn_delete_right);
        }

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setImage();
            }
        });

        // Runs once at construction so that preset text gets the icon at once; icLogo is still
        // null here, so any left drawable from attributes is replaced by none.
        setImage();
    }

    private void setImage() {
        // With text, the clear icon goes on the right with 10dp, converted to pixels, between it
        // and the text; when the field is empty, the icon and that gap are both removed.
        if (length() > 0) {
            setCompoundDrawablesWithIntrinsicBounds(icLogo, null, icClear, null);
            setCompoundDrawablePadding(ViewUtil.dp2px(mContext, 10.0F));
        } else {
            setCompoundDrawablesWithIntrinsicBounds(icLogo, null, null, null);
            setCompoundDrawablePadding(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps are checked only while a right drawable is shown, that is, while the field holds
        // text.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                int drawableHeight = getCompoundDrawables()[2].getBounds().height();
                int top = (getHeight() - drawableHeight) / 2;
                // The x range between the total right padding and the plain right padding is the
                // column used by the right drawable and its compound padding; the y range assumes
                // the icon is centred vertically.
                boolean isInnerWidth = x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight();
                boolean isInnerHeight = y > top && y < top + drawableHeight;
                if (isInnerWidth && isInnerHeight) {
                    setText("");
                }
            }
        }

        // The event is still passed on, so focus and cursor handling run even after a clear.
        return super.onTouchEvent(event);
    }

    public void setIcClear(Drawable icClear) {
        this.icClear = icClear;
    }

    public void setLeftLogo(Drawable icLogo) {
        this.icLogo = icLogo;
    }
}
