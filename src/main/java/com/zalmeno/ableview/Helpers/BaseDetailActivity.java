package com.zalmeno.ableview.Helpers;

import android.support.v7.app.AppCompatActivity;

/**
 * A detail screen, drawn in the tint colour its subclass sets.
 */
public class BaseDetailActivity extends AppCompatActivity {

    protected String tintColor;
}
