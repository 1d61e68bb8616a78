/*
 * Displays one local authority name in the given tint colour; the caller sets both through the
 * chained with... methods before the fragment is shown.
 */
package com.zalmeno.pause;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the chosen local authority in the tint colour.
 */
public class PauseRelevantLocationTabHostFragment extends Fragment {

    private String localAuthority;
    private String tintColor;

    /**
     * These values live only in fields, not in the fragment's arguments, so they are lost if the
     * system recreates the fragment.
     */
    public PauseRelevantLocationTabHostFragment withLocalAuthority(String localAuthority) {
        this.localAuthority = localAuthority;
        return this;
    }

    public PauseRelevantLocationTabHostFragment withTintColor(String tintColor) {
        this.tintColor = tintColor;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_relevant_location, container, false);
        TextView localAuthorityText = view.findViewById(R.id.local_authority_name);
        localAuthorityText.setText(localAuthority);
        // tintColor must be set before the view is created; Color.parseColor throws on a null or
        // unreadable string.
        localAuthorityText.setTextColor(Color.parseColor(tintColor));
        return view;
    }
}
