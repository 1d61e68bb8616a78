/*
 * Switches between a collapsed button and an expanded form by changing view visibility inside a
 * delayed transition on the parent, so the framework animates the change. pressed records which
 * state was last requested.
 */
package com.zalmeno.ableview.DigitalTest;

import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Opens a submit button into its form (the fields and send button in views) and folds it back.
 */
public class MorphAnimation {

    private final View form;
    private final FrameLayout parent;
    private final ViewGroup views;
    private boolean pressed;

    public MorphAnimation(View form, FrameLayout parent, ViewGroup views) {
        this.form = form;
        this.parent = parent;
        this.views = views;
    }

    public void morphIntoForm() {
        TransitionManager.beginDelayedTransition(parent);
        form.setVisibility(View.VISIBLE);
        views.setVisibility(View.VISIBLE);
        // Each child is also set visible, so a child hidden on its own shows again.
        for (int i = 0; i < views.getChildCount(); i++) {
            views.getChildAt(i).setVisibility(View.VISIBLE);
        }
        pressed = true;
    }

    public void morphIntoButton() {
        TransitionManager.beginDelayedTransition(parent);
        // Folding hides only views; form stays visible.
        views.setVisibility(View.GONE);
        pressed = false;
    }

    public boolean isPressed() {
        return pressed;
    }
}
