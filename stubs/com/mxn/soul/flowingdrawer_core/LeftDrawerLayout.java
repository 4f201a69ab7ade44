// Stand-in for the flowing-drawer library's LeftDrawerLayout: a ViewGroup whose first child is the content and whose
// second child is the menu. The menu is shown at the left edge (at most the width minus 64dp) while the drawer is
// open and hidden while it is closed; a tap on the content beside the open menu closes the drawer.
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class LeftDrawerLayout extends ViewGroup {

    private static final int CONTENT_MARGIN_DP = 64;

    private MenuFragment menuFragment;
    private boolean open;

    public LeftDrawerLayout(Context context) {
        this(context, null);
    }

    public LeftDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View menu() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View menu = menu();
        if (menu != null) {
            menu.setVisibility(open ? VISIBLE : GONE);
        }
    }

    /** The backdrop drawn behind the menu; it sits inside the menu child, so it shows and hides with it. */
    public void setFluidView(FlowingView view) {
    }

    public void setMenuFragment(MenuFragment fragment) {
        menuFragment = fragment;
    }

    public boolean isShownMenu() {
        return open;
    }

    public void closeDrawer() {
        setOpen(false);
    }

    public void toggle() {
        setOpen(!open);
    }

    private void setOpen(boolean show) {
        if (open == show) {
            return;
        }
        open = show;
        View menu = menu();
        if (menu != null) {
            menu.setVisibility(show ? VISIBLE : GONE);
        }
        if (menuFragment != null) {
            if (show) {
                menuFragment.onOpenMenu();
            } else {
                menuFragment.onCloseMenu();
            }
        }
        requestLayout();
        invalidate();
    }

    private int menuWidth(int width) {
        int margin = (int) (CONTENT_MARGIN_DP * getResources().getDisplayMetrics().density);
        return Math.max(0, width - margin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View content = getChildAt(0);
        if (content != null && content.getVisibility() != GONE) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        View menu = menu();
        if (menu != null && menu.getVisibility() != GONE) {
            int maxWidth = menuWidth(width);
            LayoutParams lp = menu.getLayoutParams();
            int widthSpec = lp != null && lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(Math.min(lp.width, maxWidth), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            menu.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        if (content != null && content.getVisibility() != GONE) {
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        View menu = menu();
        if (menu != null && menu.getVisibility() != GONE) {
            menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View menu = menu();
        return open && menu != null && event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getX() > menu.getRight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (open && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            closeDrawer();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
