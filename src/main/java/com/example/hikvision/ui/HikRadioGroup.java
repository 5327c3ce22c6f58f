/*
 * Keeps one RadioButton checked at a time among the RadioButtons nested at any depth in views
 * passed through addView. addView walks each new child and installs one shared listener on every
 * RadioButton. Both that listener and check uncheck the previous id and record the new one in
 * mCheckedId. mProtectFromCheckedChange is set while the code itself toggles buttons, so the
 * listener ignores those changes instead of recursing.
 */
package com.example.hikvision.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Single-choice group like RadioGroup, but its RadioButtons may sit inside nested layouts (rows
 * of buttons). Checking one button unchecks the one checked before.
 */
public class HikRadioGroup extends LinearLayout {
    /**
     * Buttons are tracked by view id, with -1 meaning none is checked.
     */
    private int mCheckedId = -1;
    private boolean mProtectFromCheckedChange = false;

    private final CompoundButton.OnCheckedChangeListener mChildListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mProtectFromCheckedChange) {
                        return;
                    }
                    if (isChecked) {
                        mProtectFromCheckedChange = true;
                        // Only a different, previously checked button is unchecked; re-checking
                        // the same one leaves it alone.
                        if (mCheckedId != -1 && mCheckedId != buttonView.getId()) {
                            setCheckedStateForView(mCheckedId, false);
                        }
                        mProtectFromCheckedChange = false;
                        mCheckedId = buttonView.getId();
                    } else if (mCheckedId == buttonView.getId()) {
                        mCheckedId = -1;
                    }
                }
            };

    public HikRadioGroup(Context context) {
        super(context);
    }

    public HikRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Runs after super.addView so findViewById can already reach the new buttons when check is
        // called.
        watchButtons(child);
    }

    /** Hooks every RadioButton in child, at any depth; an already checked one becomes the choice. */
    private void watchButtons(View child) {
        if (child instanceof RadioButton) {
            RadioButton button = (RadioButton) child;
            button.setOnCheckedChangeListener(mChildListener);
            if (button.isChecked()) {
                check(button.getId());
            }
        } else if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            for (int i = 0; i < group.getChildCount(); i++) {
                watchButtons(group.getChildAt(i));
            }
        }
    }

    /** Checks the button with this id (-1 clears the choice). */
    public void check(int id) {
        // Checking the current id does nothing; -1 always passes, so clearing still records -1
        // when nothing was checked.
        if (id != -1 && id == mCheckedId) {
            return;
        }
        // While this is set, the shared listener returns early, so toggling buttons here does not
        // reenter it.
        mProtectFromCheckedChange = true;
        if (mCheckedId != -1) {
            setCheckedStateForView(mCheckedId, false);
        }
        if (id != -1) {
            setCheckedStateForView(id, true);
        }
        mProtectFromCheckedChange = false;
        mCheckedId = id;
    }

    public void clearCheck() {
        check(-1);
    }

    /** Id of the checked button, or -1 when none is checked. */
    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // Searches this whole subtree by id, so the first match is used if ids repeat.
        View view = findViewById(viewId);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(checked);
        }
    }
}
