/*
 * Shows one news item full screen. The item and a link colour arrive as intent extras or saved
 * state; the description HTML is rewritten, wrapped in a styled page and loaded into a WebView
 * under a collapsing toolbar with a header image. getExtras must run before prepareContent,
 * because both the page and the toolbar read newsItem and color. The floating button shares the
 * item's link as plain text, and the up button closes the screen with a slide animation.
 */
package com.zalmeno.ableview.RssFeedView;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalmeno.ablecore.AbleApplication;
import com.zalmeno.ablecore.NewsLoader.News;
import com.zalmeno.ableview.Helpers.BaseDetailActivity;
import com.zalmeno.ableview.Helpers.Utility;
import com.zalmeno.ableview.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsDetailsActivity extends BaseDetailActivity {

    @BindView(R.id.image_header_news)
    ImageView imageView;
    @BindView(R.id.toolbarImages)
    Toolbar toolbar;
    @BindView(R.id.collapsingToolbarLayout)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.NewsDetailWebView)
    WebView webView;
    @BindView(R.id.floatingActionButton)
    FloatingActionButton floatingActionButton;
    private String dateString;
    private String description;
    private News newsItem;
    /**
     * Colour from the extras, written into the page's CSS for links and the title.
     */
    private String color;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen with the slide-up/slide-down transition instead of the default one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Saved state is read first; intent extras read later overwrite it when present.
        if (savedInstanceState != null)
            getExtras(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        ButterKnife.bind(this);
        // The stored font size defaults to 17 when none is saved and becomes the WebView's default
        // font size.
        SharedPreferences pref1 = this.getSharedPreferences("textSize", MODE_PRIVATE);
        int textSize = pref1.getInt("textSize", 17);
        // Phones are locked to portrait and tablets to landscape, as decided by the isTablet
        // boolean resource.
        if (!this.getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();
            getExtras(b);
        }
        setSupportActionBar(toolbar);
        collapsingToolbarLayout.setTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbarLayout.setContentScrimColor(Color.parseColor(AbleApplication.getInstance().getTintAppColor()));
        collapsingToolbarLayout.setBackgroundColor(Color.parseColor(AbleApplication.getInstance().getTintAppColor()));

        floatingActionButton.setBackgroundColor(Color.parseColor(AbleApplication.getInstance().getTintAppColor()));
        floatingActionButton.setImageDrawable(this.getDrawable(R.drawable.ic_share_white_24px));
        floatingActionButton.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        floatingActionButton.setImageTintMode(PorterDuff.Mode.MULTIPLY);

        // newsItem must already be set here, from saved state or from the intent extras.
        prepareContent(newsItem);
        Utility.loadImageToView(newsItem.getHeaderImage(), imageView, NewsDetailsActivity.this);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(AbleApplication.getInstance().getTintAppColor())));
        Utility.setStatusBarColor(AbleApplication.getInstance().
                getTintAppColor(), this);
        // The base URL is the asset folder, so the page's font reference resolves against bundled
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/", description, "text/html", "charset=UTF-8", null);
        WebSettings webSettings = webView.getSettings();
        // The description is feed HTML, so no script or plugin of it runs.
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setDefaultFontSize(textSize);

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Writes the same keys that getExtras reads back.
        outState.putSerializable("object", newsItem);
        outState.putString("color", color);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    private void prepareContent(News newsItem) {
        Date date = newsItem.getDate();
        // The constructor pattern is replaced before use; the date is shown as "EEE, d MMM yyyy
        // HH:mm" in the default locale and time zone.
        SimpleDateFormat sdf5 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        sdf5.applyPattern("EEE, d MMM yyyy HH:mm");
        dateString = sdf5.format(date);
        description = newsItem.getDescription();
        if (description != null) {
            // Each height attribute is emptied and each width set to 100%, so embedded media scale
            // to the 320-wide viewport; e.g. width="640" becomes width="100%". The non-greedy
            // match stops at the first closing quote.
            description = description.replaceAll("height=\".*?\"", "height=\"\"");
            description = description.replaceAll("width=\".*?\"", String.format("width=\"%s\"", "100%"));
        } else {
            // A null description becomes empty, so the page still shows the title and date.
            description = "";
        }
        String animations = "  <link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/animate.css/3.5.2/animate.min.css\">";
        // Builds the full page: a custom font from assets, links and heading in the chosen colour,
        // an animated title, a bold date line, then the cleaned description.
        description = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "    <head>\n" +
                "        <title>Digital Licence</title>\n" +
                "        <meta charset=\"UTF-8\">\n" +
                "        <meta name=\"viewport\" content=\"width=320, initial-scale=1\" />\n" +
                animations +
                " <style type=\"text/css\">\n" +
                "        @font-face {\n" +
                "        font-family: MyFont;\n" +
                "        src: url(\"file:///android_asset/avenir.otf\")\n" +
                "        }" +
                "      body {\n" +
                "        font-family: avenir, MyFont;\n" +
                "        line-height: 1.5;\n" +
                "        }" +
                "      a {\n" +
                "        color:" + color + ";\n" +
                "        }" +
                "    </style>\n" +
                "</head>\n" +
                "\n" +
                "<body background-color= transparent>\n" +
                "    <div class=\"outer\" data-role=\"page\" data-theme=\"a\">\n" +
                "        <div class=\"main\" data-role=\"content\">\n\t\t\t\n" +
                "            <div class=\"tab-content\">\n" +
                "</br>" +
                "                <div class=\"tab1 readtab\"><h2 class = \"animated bounceInRight \" style=\"color:" + color + "\">" + newsItem.getTitle()
                + "</h2><div class=\"animated fadeIn \"><p><b>"
                + dateString + "</b></p>"
                + description + "</div> </body> </html>";
    }

    //reads the news item and colour from saved state or intent extras
    private void getExtras(Bundle b) {
        // Expects the News under "object" and the colour under "color"; the colour is also copied
        // to the base class tintColor.
        newsItem = (News) b.getSerializable("object");
        color = b.getString("color");
        tintColor = color;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.floatingActionButton)
    public void fabOnClick() {
        // Shares the article link as plain text through the system chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, newsItem.getLink());
        startActivity(Intent.createChooser(intent, "Share with"));
    }
}
