/*
 * Replacement for the crystalrangeseekbar library (not served by Maven), written from the app's
 * callers: only what the people search dialog uses.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * A range from 0 to 100 chosen with two bars, the lower end on the first; moving one end past the
 * other takes the other along. Listeners hear each change and the range the user lets go at.
 */
public class CrystalRangeSeekbar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private final SeekBar minBar;
    private final SeekBar maxBar;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    /**
     * The range is fixed at 0 to 100 here; the library's own view takes its min and max values
     * from XML attributes, which this one ignores.
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        minBar = new SeekBar(context);
        maxBar = new SeekBar(context);
        maxBar.setProgress(100);
        for (SeekBar bar : new SeekBar[] {minBar, maxBar}) {
            bar.setOnSeekBarChangeListener(this);
            addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
        listener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    public Number getSelectedMinValue() {
        return minBar.getProgress();
    }

    public Number getSelectedMaxValue() {
        return maxBar.getProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (minBar.getProgress() > maxBar.getProgress()) {
            (seekBar == minBar ? maxBar : minBar).setProgress(progress);
        }
        if (changeListener != null) {
            changeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (finalValueListener != null) {
            finalValueListener.finalValue(getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
