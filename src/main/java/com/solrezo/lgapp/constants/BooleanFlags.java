package com.solrezo.lgapp.constants;

/**
 * Constant holders shared by every dialog through "implements". The _ALT pairs carry the same
 * values as their primary names.
 */
public interface BooleanFlags {
    Boolean TRUE_FLAG = true;
    Boolean TRUE_FLAG_ALT = true;
    Boolean FALSE_FLAG = false;
    Boolean FALSE_FLAG_ALT = false;
}
