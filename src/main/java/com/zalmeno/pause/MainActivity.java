/*
 * Launches the app straight into the digital certificate test. On a first start it finds or
 * creates the current user in the users table and builds the test content from a raw JSON resource
 * and that user. It then puts a DigitalCertificateFragment carrying that content into the content
 * frame. An options menu item opens the relevant-locations dialog in the app's tint colour.
 */
package com.zalmeno.pause;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zalmeno.ablecore.AbleApplication;
import com.zalmeno.ablecore.UserAuthentication.Objects.AbleUser;
import com.zalmeno.ablecore.UserAuthentication.user_content_provider.UserProviderContract;
import com.zalmeno.ableview.DigitalTest.DigitalCertificateFragment;
import com.zalmeno.ableview.DigitalTest.DigitalCertificateTestContentMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Scanner;

import objects.AbleQuestion;
import objects.TestData;

/**
 * Starts the app on the digital certificate test for the current user.
 */
public class MainActivity extends AppCompatActivity {

    private static final int MENU_RELEVANT_LOCATIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the fragment already there, so a new one is
        // built only on a first start.
        if (savedInstanceState == null) {
            DigitalCertificateTestContentMenu contentMenu = readContentMenu(getCurrentUser());
            // The menu text also serves as the fragment's tag.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new DigitalCertificateFragment().withContentMenu(contentMenu), contentMenu.getText())
                    .commit();
        }
    }

    // The first users row is the current user. Sign-in is not part of this app: an empty table
    // first gets the default user of the settings.
    private AbleUser getCurrentUser() {
        Cursor cursor = getContentResolver().query(UserProviderContract.UserEntry.CONTENT_URI, null, null, null, null);
        // After inserting, the table is queried again, so the cursor reads the stored row rather
        // than the values just built.
        if (cursor.getCount() == 0) {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("userHandle", getString(R.string.default_user_handle));
            values.put("name", getString(R.string.default_user_name));
            values.put("role", getString(R.string.default_user_role));
            getContentResolver().insert(UserProviderContract.UserEntry.CONTENT_URI, values);
            cursor = getContentResolver().query(UserProviderContract.UserEntry.CONTENT_URI, null, null, null, null);
        }
        cursor.moveToFirst();
        AbleUser user = new AbleUser(cursor.getString(cursor.getColumnIndex("userHandle")),
                cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("role")));
        cursor.close();
        return user;
    }

    // Reads the test content file; the test is public when the user's role is "all".
    private DigitalCertificateTestContentMenu readContentMenu(AbleUser user) {
        try (Scanner scanner = new Scanner(getResources().openRawResource(R.raw.digital_test_content), "UTF-8")) {
            // The \\A delimiter reads the whole resource as one string; the JSON needs text,
            // headerImage, course, module and a questions array of objects with statement and
            // answer, and any missing key throws JSONException.
            JSONObject content = new JSONObject(scanner.useDelimiter("\\A").next());
            JSONArray questions = content.getJSONArray("questions");
            ArrayList<AbleQuestion> questionsList = new ArrayList<>();
            for (int i = 0; i < questions.length(); i++) {
                JSONObject question = questions.getJSONObject(i);
                // Only statement and answer are read, so each question is built with no choices.
                questionsList.add(new AbleQuestion(question.getString("statement"), question.getString("answer")));
            }
            // The comparison ignores case, so a role of "All" also makes the test public.
            return new DigitalCertificateTestContentMenu(content.getString("text"), AbleApplication.getInstance().getTintAppColor(),
                    content.getString("headerImage"), "all".equalsIgnoreCase(user.getRole()),
                    new TestData(content.getString("course"), content.getString("module")), questionsList, user);
        } catch (JSONException e) {
            // A malformed content file stops start-up with an unchecked exception instead of
            // showing an empty test.
            throw new IllegalStateException("Bad test content file", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_RELEVANT_LOCATIONS, Menu.NONE, R.string.relevant_locations);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_RELEVANT_LOCATIONS) {
            new RLocationsDialog(this, 0, 0, AbleApplication.getInstance().getTintAppColor()).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
