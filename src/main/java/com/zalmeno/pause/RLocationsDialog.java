/*
 * Shows a modal dialog that reads a raw JSON resource, lists its top-level keys sorted
 * alphabetically as radio buttons, and pre-checks the one matching the saved "local_authority"
 * preference. Tapping a button only stores its name in a field. Apply writes that field back to
 * the "sharedpref" preferences, swaps the host activity's content frame for a
 * PauseRelevantLocationTabHostFragment built with that name and the tint color, and then
 * dismisses. Cancel just dismisses.
 */
package com.zalmeno.pause;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RLocationsDialog extends Dialog implements
        View.OnClickListener {

    public Activity c;

    private TextView apply,cancel;

    private RadioButton Islington,Doncaster,Hackney,Newham,Greenwich,Southwark,Hull;

    private SharedPreferences sp;

    private SharedPreferences sharedpreferences;

    private ArrayList<String> contentlist;

    private int position;

    int group,childposition;

    /**
     * Holds the current choice: it starts as the saved preference and is replaced by each radio
     * tap, so Apply persists it even when nothing was tapped.
     */
    String local_authority;

    private String tintColor;

    int size;


    public RLocationsDialog(Activity a, int group, int childposition, String tintColor) {
        super(a);
        this.c = a;
        this.group=group;
        this.childposition = childposition;
        this.tintColor=tintColor;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.location_dialog);

       sharedpreferences = c.getSharedPreferences("sharedpref",c.MODE_PRIVATE);

        apply = findViewById(R.id.applybut);
        cancel = findViewById(R.id.cancelbut);

        apply.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // Back presses and outside touches cannot close the dialog, so only Apply or Cancel ends
        // it.
        setCancelable(false);

        try {
            String filePath="@raw/relevant_locations";
            local_authority=sharedpreferences.getString("local_authority","");
            // Looks up the resource ID by name at runtime instead of through a generated R
            // constant.
            int resID=c.getResources().getIdentifier(filePath , null , c.getPackageName());
            Resources res = c.getResources();
            InputStream is = res.openRawResource(resID);

            int size = is.available();

            byte[] buffer = new byte[size];
            contentlist=new ArrayList<String>();

            is.read(buffer);
            is.close();
            // The bytes are decoded with the platform default charset.
            String json = new String(buffer);
            try
            {
                JSONObject jsonobject=new JSONObject(json);

                // the location names are the keys of the JSON object
                Iterator keysToCopyIterator = jsonobject.keys();
                while (keysToCopyIterator.hasNext())
                {
                    String key = (String) keysToCopyIterator.next();
                    contentlist.add(key);



                }

                // Sorting sets the button order independently of the JSON key order; for example,
                // keys Hull, Doncaster, Islington give Doncaster, Hull, Islington.
                Collections.sort(contentlist );
                addRadioButtons();


            } catch (JSONException e)
            {
                // On malformed JSON no buttons are added, but Apply still works and saves the
                // previously stored value.
                e.printStackTrace();
            }


        } catch (IOException ex) {
            ex.printStackTrace();

        }


    }

    @Override
    public void onClick(View v) {
        if(v==apply)
        {
            // Saves asynchronously through apply(), even if the value is unchanged or empty.
            sharedpreferences.edit().putString("local_authority",local_authority).apply();



            Bundle bundle = new Bundle();

            // The location and tint reach the fragment through its builder methods; the empty
            // bundle set next carries no arguments.
            PauseRelevantLocationTabHostFragment fragmentTabHost = new PauseRelevantLocationTabHostFragment().withLocalAuthority(local_authority).withTintColor(tintColor);




            fragmentTabHost.setArguments(bundle);
            // Requires the dialog's activity to be an AppCompatActivity; any other activity throws
            // ClassCastException here.
            FragmentManager fragmentManager = ((AppCompatActivity) c).getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, fragmentTabHost).commit();





            dismiss();


        }
        else if(v==cancel)
        {

            dismiss();

        }



    }

    public void addRadioButtons()

    {
        Typeface tf = Typeface.createFromAsset(c.getAssets(), "avenir.otf");

        // The inner loop reuses i, so i is at least 1 when it finishes and this outer loop always
        // runs exactly once, even for an empty list.
        for (int i = 0; i < 1; i++) {
            LinearLayout ll = new LinearLayout(c);
            ll.setOrientation(LinearLayout.VERTICAL);

            // one radio button per location, added to the radio group
            for (i = 0; i < contentlist.size(); i++) {


                final RadioButton rdbtn = new RadioButton(c);
                // IDs are the sorted indexes 0 to n-1.
                rdbtn.setId(i);

                final String s=contentlist.get(i);
                rdbtn.setText(contentlist.get(i));
                rdbtn.setTypeface(tf);

                rdbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only records the tap; nothing is stored until Apply.
                        local_authority=s;

                    }
                });

                // The match ignores case, so a saved "hull" checks "Hull"; an empty saved value
                // checks nothing.
                if(!local_authority.equalsIgnoreCase("")) {
                    if (local_authority.equalsIgnoreCase(s)) {
                        rdbtn.setChecked(true);

                    }

                }

                // Adding the buttons to the layout's RadioGroup makes them mutually exclusive.
                RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                ((ViewGroup) findViewById(R.id.radiogroup)).addView(
                        rdbtn, rprms);
            }
        }
    }
    }
