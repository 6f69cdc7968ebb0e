/*
 * Holds the app's local input checks and display helpers: static regex checks on usernames,
 * passwords and emails, a grid column count computed from screen metrics, and instance methods
 * that map a stored answer number to a localized label. Each answer method passes its own list of
 * string resources to one shared lookup. That lookup reads the string through the Activity given
 * to the constructor, so those methods need an instance built with an Activity.
 */
package com.solrezo.lgapp.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.solrezo.lgapp.R;

import java.util.regex.Pattern;

/**
 * The local checks on what a user types, the grid width for user lists, and the labels of the
 * profile answers (the same labels the answer dialogs offer, by index).
 */
public class DeviceUtils {
    /**
     * Matches a whole string of one or more ASCII letters, digits or underscores; the plus makes
     * the empty string fail.
     */
    private static final Pattern USERNAME = Pattern.compile("^[a-zA-Z0-9_]+$");
    /**
     * Has the same shape as USERNAME with a fixed set of symbols added. The hyphen sits last in
     * the class, so it is read literally and not as a range, and any space makes the match fail.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[a-zA-Z0-9_!@#$%^&*.,+=?-]+$");

    private Activity activity;

    public DeviceUtils() {
    }

    public DeviceUtils(Activity activity) {
        this.activity = activity;
    }

    /** Letters, digits and underscores. */
    public static boolean isValidUsername(String username) {
        return USERNAME.matcher(username).matches();
    }

    /** Signing in also accepts the account's email in place of its username. */
    public static boolean isValidLoginName(String loginName) {
        return isValidEmail(loginName);
    }

    /** Letters, digits and the usual symbols; no spaces. */
    public static boolean isValidPassword(String password) {
        return PASSWORD.matcher(password).matches();
    }

    /**
     * Applies exactly the password rule.
     */
    public static boolean isValidFormat(String password) {
        return isValidPassword(password);
    }

    public static boolean isValidEmail(String email) {
        // Uses the platform's email pattern, and matches() needs the whole text to fit, so leading
        // or trailing spaces make it fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Columns of a grid of user tiles: one per 120 dp of screen width, two at least. */
    public static int getGridSpanCount(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Divides the width in dp by 120, truncates, then raises the result to at least two. A
        // 1080-pixel screen at density 3.0 is 360 dp, giving 3 columns; a 200 dp width gives 1,
        // which is raised to 2.
        return Math.max(2, (int) (metrics.widthPixels / metrics.density / 120));
    }

    private String label(int value, int... labels) {
        // Picks the resource at the answer's index, and falls back to index 0 for a negative or
        // too-large value; with four labels, formatYouLike(4) shows the label for 0.
        return activity.getString(labels[value >= 0 && value < labels.length ? value : 0]);
    }

    public String formatRelationshipStatus(int value) {
        // There are eight labels, so answers 0 to 7 map directly and any other value shows the
        // first label.
        return label(value, R.string.relationship_status_0, R.string.relationship_status_1, R.string.relationship_status_2,
                R.string.relationship_status_3, R.string.relationship_status_4, R.string.relationship_status_5,
                R.string.relationship_status_6, R.string.relationship_status_7);
    }

    public String formatPoliticalViews(int value) {
        return label(value, R.string.political_views_0, R.string.political_views_1, R.string.political_views_2,
                R.string.political_views_3, R.string.political_views_4, R.string.political_views_5,
                R.string.political_views_6, R.string.political_views_7, R.string.political_views_8,
                R.string.political_views_9);
    }

    public String formatWorldView(int value) {
        return label(value, R.string.world_view_0, R.string.world_view_1, R.string.world_view_2, R.string.world_view_3,
                R.string.world_view_4, R.string.world_view_5, R.string.world_view_6, R.string.world_view_7,
                R.string.world_view_8);
    }

    public String formatPersonalPriority(int value) {
        return label(value, R.string.personal_priority_0, R.string.personal_priority_1, R.string.personal_priority_2,
                R.string.personal_priority_3, R.string.personal_priority_4, R.string.personal_priority_5,
                R.string.personal_priority_6, R.string.personal_priority_7, R.string.personal_priority_8);
    }

    public String formatImportantInOthers(int value) {
        return label(value, R.string.important_in_others_0, R.string.important_in_others_1,
                R.string.important_in_others_2, R.string.important_in_others_3, R.string.important_in_others_4,
                R.string.important_in_others_5, R.string.important_in_others_6, R.string.important_in_others_7,
                R.string.important_in_others_8);
    }

    public String formatViewsOnSmoking(int value) {
        return label(value, R.string.smoking_views_0, R.string.smoking_views_1, R.string.smoking_views_2,
                R.string.smoking_views_3, R.string.smoking_views_4, R.string.smoking_views_5);
    }

    public String formatViewsOnAlcohol(int value) {
        return label(value, R.string.alcohol_views_0, R.string.alcohol_views_1, R.string.alcohol_views_2,
                R.string.alcohol_views_3, R.string.alcohol_views_4, R.string.alcohol_views_5);
    }

    public String formatYouLooking(int value) {
        return label(value, R.string.you_looking_0, R.string.you_looking_1, R.string.you_looking_2,
                R.string.you_looking_3, R.string.you_looking_4, R.string.you_looking_5, R.string.you_looking_6);
    }

    public String formatYouLike(int value) {
        return label(value, R.string.you_like_0, R.string.you_like_1, R.string.you_like_2, R.string.you_like_3);
    }
}
