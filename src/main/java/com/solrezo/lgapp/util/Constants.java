/*
 * Declares an empty final class with no constants or methods.
 */
package com.solrezo.lgapp.util;

public final class Constants {
}
