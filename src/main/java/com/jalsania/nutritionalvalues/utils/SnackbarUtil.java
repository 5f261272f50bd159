package com.jalsania.nutritionalvalues.utils;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Shows snackbars on the view that it was last initialized with.
 */
public class SnackbarUtil {

    private static View view;

    public static void initialize(View snackbarView) {
        view = snackbarView;
    }

    /**
     * initialize must have run first. setDuration replaces the LENGTH_LONG passed to make with
     * millis.
     */
    public static void launchSnackbar(String text, int millis) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).setDuration(millis).show();
    }
}
