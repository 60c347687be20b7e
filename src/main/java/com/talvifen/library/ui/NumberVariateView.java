/*
 * Builds a quantity stepper from an inflated layout with a minus button, an editable number and a
 * plus button, and reports changes through OnNumberVariateListener. Typed text is held to at most
 * two decimals, with no leading zero before a digit. Every edit ends in onVariate with the parsed
 * value rounded to two places. The buttons parse the text, step it by one and write it back, so
 * when they change the text, onVariate fires before onAdd or onMinus. setNumber raises
 * isDataSeting so that its own write skips one onVariate.
 */
package com.talvifen.library.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvifen.library.R;
import com.talvifen.library.util.StringUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.math.BigDecimal;

/**
 * 修改数量控件，调整数量加号减号View
 */
public class NumberVariateView
        extends LinearLayout {

    private Context mContext;
    /**
     * Set by setNumber and cleared by the next afterTextChanged, which then returns without
     * notifying; it covers exactly one text change.
     */
    private boolean isDataSeting = false;
    private OnNumberVariateListener mNumberVariateListener;
    /**
     * Lowest value the minus button will write; it defaults to 1.
     */
    private int border = 1;

    public NumberVariateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        ininView();
    }

    /**
     * new BigDecimal(float) takes the float's exact binary value, and HALF_UP rounding to scale 2
     * turns, for example, 3.14159 into 3.14 before it is converted back to float.
     */
    private float get2Decimal(float value) {
        BigDecimal bigDecimal = new BigDecimal(value);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    ImageView btnMinus;
    EditText mNumberEdit;
    ImageView btnAdd;

    private void ininView() {

        // Inflated without a parent, so layout_ attributes on the layout's root are not applied;
        // addView below gives it default LinearLayout parameters.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.ebei_view_number_variate, null);

        btnMinus = (ImageView) inflate.findViewById(R.id.btn_minus);
        btnMinus.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onMinusClick(v);
                // Runs after the click handler and records the click with the Sensors Data
                // auto-track helper.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mNumberEdit = (EditText) inflate.findViewById(R.id.et_number);

        btnAdd = (ImageView) inflate.findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onAddClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        addView(inflate);

        mNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Anything past two digits after the point is cut: "1.234" has three digits
                    // after the point, so it becomes "1.23" with the cursor at the end. setText
                    // re-enters this watcher with the shorter text.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        mNumberEdit.setText(s);
                        mNumberEdit.setSelection(s.length());
                    }
                }
                // A lone point becomes "0." with the cursor after the point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mNumberEdit.setText(s);
                    mNumberEdit.setSelection(2);
                }

                // A leading zero not followed by a point keeps only the zero, so "05" becomes "0".
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mNumberEdit.setText(s.subSequence(0, 1));
                        mNumberEdit.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isDataSeting) {
                    isDataSeting = false;
                    return;
                }
                // Reads the field rather than s, because the rewrites in onTextChanged may have
                // replaced the text; empty or unparseable text reports 0.
                String trim = mNumberEdit.getText().toString();
                float number = 0.0f;
                if (!StringUtil.isStringNullOrEmpty(trim.trim())) {
                    try {
                        number = Float.parseFloat(trim);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (mNumberVariateListener != null) {
                    mNumberVariateListener.onVariate(get2Decimal(number));
                }
            }
        });
    }

    /**
     * 获取数量
     *
     * @return 数量，无法解析时为 0
     */
    public float getNumber() {
        // The text is trimmed before parsing; blank text returns 0, and on a parse failure the
        // trace is printed and 0 is returned.
        String trim = mNumberEdit.getText().toString().trim();
        float number = 0;
        if (StringUtil.isStringNullOrEmpty(trim)) {
            return 0.0F;
        }
        try {
            number = Float.parseFloat(trim);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    void onAddClick(View view) {
        String numberStr = mNumberEdit.getText().toString();
        float numberInt = 0;
        // Empty or unparseable text counts as 0, so a plus tap on an empty field writes 1.
        try {
            numberInt = Float.parseFloat(numberStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        numberInt += 1;
        if (numberInt > 0) {
            // Whole results are written with no decimal part, so "2" becomes "3", while "2.5"
            // becomes "3.5" after two-place rounding.
            if (numberInt == (int) numberInt) {
                mNumberEdit.setText("" + (int) numberInt);
            } else {
                mNumberEdit.setText("" + get2Decimal(numberInt));
            }
        }

        if (mNumberVariateListener != null) {
            mNumberVariateListener.onAdd();
        }
    }

    void onMinusClick(View view) {
        String priceStr = mNumberEdit.getText().toString();
        float priceInt = 0;
        try {
            priceInt = Float.parseFloat(priceStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        priceInt -= 1;
        // The text changes only if the result stays at or above border. With border 1, "2" becomes
        // "1", but "1" gives 0, so the text stays "1" and onMinus(true) reports that the floor was
        // reached.
        if (priceInt >= border) {
            if (priceInt == (int) priceInt) {
                mNumberEdit.setText("" + (int) priceInt);
            } else {
                mNumberEdit.setText("" + get2Decimal(priceInt));
            }
        }

        if (mNumberVariateListener != null) {
            mNumberVariateListener.onMinus(priceInt < border);
        }
    }

    public void setBorder(int borderNum) {
        border = borderNum;
    }

    /**
     * 设置最大长度
     *
     * @param maxLength 最大长度
     */
    public void setMaxLength(int maxLength) {
        // Replaces every existing filter on the field with a single length limit.
        mNumberEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength)
        });
    }

    /**
     * 设置数量
     *
     * @param number 数量
     */
    public void setNumber(float number) {
        isDataSeting = true;
        // The value goes through StringUtil.formatWithDecimal with 2 before it is written; the
        // flag set above stops this write from producing an onVariate call.
        mNumberEdit.setText("" + StringUtil.formatWithDecimal("" + number, 2));
    }

    public void setOnNumberVariateListener(OnNumberVariateListener numberVariateListener) {
        mNumberVariateListener = numberVariateListener;
    }

    /**
     * onAdd follows every plus tap. onMinus follows every minus tap and gets true when the result
     * fell below border. onVariate follows each edit except the one caused by setNumber.
     */
    public interface OnNumberVariateListener {

        // 点击加号
        void onAdd();

        // 点击减号
        void onMinus(boolean isMin);

        // 输入数量变化
        void onVariate(float number);

    }
}
