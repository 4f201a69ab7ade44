// Stand-in for the flowing-drawer library's FlowingView: the backdrop drawn behind the drawer's menu. It fills itself
// with its background (white when the layout gives none).
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class FlowingView extends View {

    public FlowingView(Context context) {
        this(context, null);
    }

    public FlowingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
    }
}
