/*
 * Tests the news detail screen. An activity is opened with a News object and a title colour passed
 * as intent extras. The test then reads the HTML handed to its WebView, the WebView settings, the
 * share chooser started by the floating button, and how the home item closes the screen. A second
 * test checks that a text size saved in shared preferences wins over the default.
 */
package com.zalmeno.pause;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.zalmeno.ablecore.NewsLoader.News;
import com.zalmeno.ableview.RssFeedView.NewsDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailsActivityTest {

    /**
     * Builds the News from title, link, description, date and header asset. setup() then takes the
     * activity through create, start and resume, so its views and WebView content are ready when
     * this returns.
     */
    private static NewsDetailsActivity open(String description) {
        // The month argument 11 means December, because Calendar months count from zero; the
        // formatted date asserted in the page depends on it.
        News news = new News("Digital week", "https://news.example.org/digital-week", description,
                new GregorianCalendar(2026, 11, 3, 14, 5).getTime(), "file:///android_asset/digital_test_header.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class)
                .putExtra("object", news).putExtra("color", "#AA3300");
        return Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void showsAndSharesTheNews() {
        NewsDetailsActivity activity = open("<img width=\"640\" height=\"480\" src=\"a.png\"/><p>Text</p>");
        // Only checks that the DISPLAY_HOME_AS_UP bit is set among the action bar's display option
        // flags.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        Toolbar toolbar = activity.findViewById(R.id.toolbarImages);
        // The toolbar takes the app tint from resources, not the "color" extra; that extra only
        // colours the title heading in the page, as checked below.
        assertEquals(Color.parseColor(activity.getString(R.string.tint_app_color)), ((ColorDrawable) toolbar.getBackground()).getColor());

        WebView webView = activity.findViewById(R.id.NewsDetailWebView);
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("style=\"color:#AA3300\">Digital week</h2>"));
        assertTrue(page, page.contains("<b>Thu, 3 Dec 2026 14:05</b>"));
        // The description's fixed 640 by 480 image comes out with width 100% and an empty height,
        // so it scales to the WebView's width.
        assertTrue(page, page.contains("<img width=\"100%\" height=\"\" src=\"a.png\"/>"));
        // With nothing saved under "textSize", the WebView falls back to a default font size of
        // 17.
        assertEquals(17, webView.getSettings().getDefaultFontSize());
        assertFalse(webView.getSettings().getJavaScriptEnabled());

        // Screens.click idles the main looper after the click, so the chooser started by the
        // button is already recorded when it is read on the next line.
        Screens.click(activity.getWindow().getDecorView(), R.id.floatingActionButton);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and its EXTRA_TEXT is the news
        // link.
        assertEquals("https://news.example.org/digital-week",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    /**
     * Stores a size of 21 and opens news with a null description, so it also shows that a missing
     * description does not stop the screen from opening.
     */
    @Test
    public void opensWithoutDescriptionAtTheSavedTextSize() {
        // commit() writes synchronously, so the value is stored before the activity reads it
        // during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("textSize", 0).edit().putInt("textSize", 21).commit();
        NewsDetailsActivity activity = open(null);
        assertEquals(21, ((WebView) activity.findViewById(R.id.NewsDetailWebView)).getSettings().getDefaultFontSize());
    }
}
