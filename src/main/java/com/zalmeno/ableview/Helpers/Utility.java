/*
 * Static view helpers: load an image by URL with Picasso, hide the soft keyboard for a view's
 * window, and colour the status bar from a colour string.
 */
package com.zalmeno.ableview.Helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class Utility {

    public static void loadImageToView(String url, ImageView imageView, Context context) {
        // A null or empty URL leaves the ImageView as it is.
        if (url != null && !url.isEmpty()) {
            Picasso.with(context).load(url).into(imageView);
        }
    }

    public static void closeKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setStatusBarColor(String color, Activity activity) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        activity.getWindow().setStatusBarColor(Color.parseColor(color));
    }
}
