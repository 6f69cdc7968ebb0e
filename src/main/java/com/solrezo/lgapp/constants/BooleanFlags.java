package com.solrezo.lgapp.constants;

/**
 * Constant holders shared by every dialog through "implements".
 */
public interface BooleanFlags {
    Boolean TRUE_FLAG = true;
    Boolean FALSE_FLAG = false;
}
