/*
 * Replacement for the crystalrangeseekbar library (not served by Maven), written from the app's
 * callers: only what the people search dialog uses.
 */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
