// Stand-in for the flowing-drawer library's MenuFragment: the fragment shown as the drawer's menu. setupReveal wraps
// the menu view; the drawer calls onOpenMenu and onCloseMenu as it opens and closes.
package com.mxn.soul.flowingdrawer_core;

import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class MenuFragment extends Fragment {

    /** Returns the view to use as the fragment's view (the menu itself). */
    public View setupReveal(View view) {
        return view;
    }

    public abstract void onOpenMenu();

    public abstract void onCloseMenu();
}
