/*
 * Supplies a support-library fragment whose view is inflated from the menu layout without
 * attaching it to the container. Its onCreate only hands the saved state to the superclass.
 */
package com.project.romk_.design;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentMenu extends android.support.v4.app.Fragment {

    // Builds the fragment's view from the menu layout.
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_fragment, container, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
