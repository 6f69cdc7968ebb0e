/*
 * Replacement for the crystalrangeseekbar library (not served by Maven), written from the app's
 * callers: only what the people search dialog uses.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarFinalValueListener;

/** A seek bar of one value from 0 to 100: listeners hear each change and the value the user lets go at. */
public class CrystalSeekbar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private OnSeekbarChangeListener changeListener;
    private OnSeekbarFinalValueListener finalValueListener;

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The range is fixed at 0 to 100; the library reads min and max values from XML
        // attributes, ignored here.
        setMax(100);
        setOnSeekBarChangeListener(this);
    }

    public void setOnSeekbarChangeListener(OnSeekbarChangeListener listener) {
        changeListener = listener;
        listener.valueChanged(getSelectedMinValue());
    }

    public void setOnSeekbarFinalValueListener(OnSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    public Number getSelectedMinValue() {
        return getProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (changeListener != null) {
            changeListener.valueChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (finalValueListener != null) {
            finalValueListener.finalValue(getProgress());
        }
    }
}
