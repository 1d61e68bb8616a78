/*
 * Drives the local authority dialog opened from MainActivity's menu. It checks the listed names
 * and that none is checked at first, and that back does not close the dialog. It then applies a
 * choice, which is saved under "local_authority" in "sharedpref" and shown in tint colour. It also
 * checks that a reopened dialog marks the saved choice, that cancel keeps it, and that applying
 * again without a change keeps it.
 */
package com.zalmeno.pause;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RLocationsDialogTest {

    /**
     * Menu item id 1 opens the dialog. The radio group is then taken from the most recent dialog,
     * since each opening creates a new one.
     */
    private static RadioGroup openDialog(MainActivity activity) {
        shadowOf(activity).clickMenuItem(1);
        return ShadowDialog.getLatestDialog().findViewById(R.id.radiogroup);
    }

    @Test
    public void pickApplyAndCancel() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SharedPreferences preferences = activity.getSharedPreferences("sharedpref", 0);
        RadioGroup group = openDialog(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((RadioButton) group.getChildAt(i)).getText().toString());
            // Nothing is stored yet, so no button starts out checked.
            assertFalse(((RadioButton) group.getChildAt(i)).isChecked());
        }
        assertEquals(Arrays.asList("Doncaster", "Greenwich", "Hackney", "Hull", "Islington", "Newham", "Southwark"), names);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A back press leaves the dialog showing, so only the apply and cancel buttons close it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // Index 3 in the list above is "Hull".
        group.getChildAt(3).performClick();
        dialog.findViewById(R.id.applybut).performClick();
        // Idles the main looper so that work posted by apply has run before the preference and the
        // label are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hull", preferences.getString("local_authority", null));
        TextView shown = activity.findViewById(R.id.local_authority_name);
        assertEquals("Hull", shown.getText().toString());
        assertEquals(Color.parseColor(activity.getString(R.string.tint_app_color)), shown.getCurrentTextColor());

        group = openDialog(activity);
        // A reopened dialog checks the button matching the saved name.
        assertTrue(((RadioButton) group.getChildAt(3)).isChecked());
        // Picks the first name and then cancels. The stored value must stay "Hull", and the dialog
        // must close.
        group.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelbut).performClick();
        assertEquals("Hull", preferences.getString("local_authority", null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The new dialog already has "Hull" checked, so apply without a click stores the same
        // value again.
        openDialog(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.applybut).performClick();
        assertEquals("Hull", preferences.getString("local_authority", null));
    }
}
