/*
 * Builds the messages screen: a pager with a chats page and a tasks page under a tab strip, a
 * flowing left drawer menu, a toolbar that swaps for a search bar, and popups for filtering and
 * for opening archived chats. onCreate binds the views, fills the shared user map, builds the
 * drawer and toolbar, then the pager and its custom tab labels, and only then wires the listeners.
 * State is shared through static fields on Global (the search box, the filter button, the drawer
 * and the user map) and through this class's own static clearsearch and burgerlayout. Filter
 * choices leave this screen as string events posted on the Global bus.
 */
package com.velranex.trackd.MessagingNew.MainMessagespages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.velranex.trackd.Menu.NewMenuFragment;
import com.velranex.trackd.Messaging.ArchivedChats;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.EventsBusClass;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessagesTabs extends AppCompatActivity {

    /**
     * True while the search bar is showing. It stops a second tap on the search icon from running
     * the open steps again, and the back button resets it.
     */
    boolean flag;
    TextView tabChats, tabTasks;

    ViewPager viewPager;
    TabLayout tabLayout;
    Global global;
    RelativeLayout filterlayout;

    /**
     * Static so other classes can reach these views; onDestroy clears them only when they still
     * belong to this instance.
     */
    public static RelativeLayout clearsearch, burgerlayout;
    LinearLayout pagetoolbar;
    RelativeLayout backlayout;
    RelativeLayout searchlayout;
    RelativeLayout searchlayoutmain;
    RelativeLayout dotsmenu;
    ImageView ivthreedota;
    TextView menuselected;
    ImageView ivfilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_tabs);
        global = new Global(MessagesTabs.this);

        viewPager = findViewById(R.id.viewpagermessages);
        tabLayout = findViewById(R.id.tabsmessages);
        burgerlayout = findViewById(R.id.laysidebutton);
        menuselected = findViewById(R.id.menuselected);
        clearsearch = findViewById(R.id.clearsearch);
        filterlayout = findViewById(R.id.filterlayout);
        // Hands the filter button to the shared Global instance, so code outside this activity can
        // reach it through that object.
        global.filtermessagetabs = filterlayout;

        // The user map is reloaded from Global.trakdDB when it is null or empty. A map that
        // already has entries is kept as it is.
        if (Global.usersmap != null) {
            if (Global.usersmap.size() == 0) {
                Global.usersmap = new HashMap();
                Global.usersmap = Global.trakdDB.getUsersMap();
            }
        } else {
            Global.usersmap = new HashMap();
            Global.usersmap = Global.trakdDB.getUsersMap();
        }

        // Stored on Global so other code shares this one search box. The click listeners below
        // read it only when tapped, so it must be set before any of them can fire.
        Global.etfiltermessagetab = findViewById(R.id.etmsgtab);

        // Must run after menuselected is found, because setupToolbar writes the title into it.
        LoadSIdebar();
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        // Must follow setupWithViewPager: the tabs at positions 0 and 1 exist only once the
        // adapter is attached, and this call also assigns tabChats and tabTasks, which the next
        // two lines need.
        changeLayoutDimens();

        // Page 0 starts selected, so Chats gets the selected color and Tasks the other one.
        // onPageSelected swaps the two strings for each page.
        tabChats.setTextColor(Color.parseColor("#3C3050"));
        tabTasks.setTextColor(Color.parseColor("#3C3050d7"));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    tabChats.setTextColor(Color.parseColor("#3C3050"));
                    tabTasks.setTextColor(Color.parseColor("#3C3050d7"));

                }
                if (i == 1) {
                    tabChats.setTextColor(Color.parseColor("#3C3050d7"));
                    tabTasks.setTextColor(Color.parseColor("#3C3050"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        clearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties the shared search box and hides this button. The search bar itself stays
                // open.
                Global.etfiltermessagetab.setText("");
                clearsearch.setVisibility(View.GONE);
            }
        });

        filterlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(MessagesTabs.this, filterlayout);
                popup.getMenuInflater().inflate(R.menu.filtermenu, popup.getMenu());
                MenuItem message = popup.getMenu().findItem(R.id.menu_message);
                MenuItem approval = popup.getMenu().findItem(R.id.menu_approval);
                MenuItem task = popup.getMenu().findItem(R.id.menu_task);
                MenuItem qstn = popup.getMenu().findItem(R.id.menu_qstn);
                MenuItem sentbyme = popup.getMenu().findItem(R.id.menu_sent_by_me);

                // Hides four of the inflated items, so the filter offers "all" and "sent by me".
                // The labels of any other items in the menu resource are not set here.
                message.setVisible(false);
                approval.setVisible(false);
                task.setVisible(false);
                qstn.setVisible(false);
                sentbyme.setTitle(getResources().getString(R.string.sentbyme));

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each choice is posted as an event carrying a fixed string, "filterall"
                        // or "filterbyme". A subscriber has to match those exact strings. True is
                        // returned for every item, so the popup counts any click as handled.
                        if (item.getItemId() == R.id.menu_all) {
                            EventsBusClass.ActivityFragmentMessage ActivityFragmentMessage = new EventsBusClass.ActivityFragmentMessage("filterall");
                            Global.getBus().post(ActivityFragmentMessage);

                        } else if (item.getItemId() == R.id.menu_sent_by_me) {
                            EventsBusClass.ActivityFragmentMessage ActivityFragmentMessage = new EventsBusClass.ActivityFragmentMessage("filterbyme");
                            Global.getBus().post(ActivityFragmentMessage);
                        }
                        return true;
                    }
                });

                popup.show();
            }
        });
    }

    public void changeLayoutDimens() {

        // Each tab gets its own inflated copy of custom_layout. Both labels use the same
        // request_status id, so each TextView has to be looked up inside its own copy.
        RelativeLayout tabOne = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_layout, null);
        tabChats = tabOne.findViewById(R.id.request_status);
        // The label is the localized word from Global.globalization, upper-cased to match the page
        // titles the adapter supplies.
        tabChats.setText(String.format("%1$s", Global.globalization("Chats")).toUpperCase());
        tabLayout.getTabAt(0).setCustomView(tabOne);
        tabChats.setTypeface(global.typefacebold);

        RelativeLayout tabTwo = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_layout, null);
        tabTasks = tabTwo.findViewById(R.id.request_status);
        tabTasks.setText(String.format("%1$s", Global.globalization("Tasks")).toUpperCase());
        tabLayout.getTabAt(1).setCustomView(tabTwo);
        tabTasks.setTypeface(global.typefacebold);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Adding the fragments in this order fixes Chats at position 0 and Tasks at position 1.
        // onPageSelected and changeLayoutDimens depend on those indexes.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentChats(), String.format("%1$s", Global.globalization("Chats")).toUpperCase());
        adapter.addFragment(new FragmentTasks(), String.format("%1$s", Global.globalization("Tasks")).toUpperCase());
        viewPager.setAdapter(adapter);
    }

    /**
     * Holds two parallel lists. addFragment is the only way to add to them and it appends to both,
     * so a position picks the matching fragment and title. A position outside the added count
     * throws from List.get.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Stores the drawer on Global before setupToolbar runs, because the burger button's listener
     * toggles it through that field.
     */
    public void LoadSIdebar() {
        Global.mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout);
        FragmentManager fm = getSupportFragmentManager();
        NewMenuFragment mContent = (NewMenuFragment) fm
                .findFragmentById(R.id.id_container_menu);
        final FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);
        setupToolbar();

        // The fragment manager can already hold a NewMenuFragment, for example one restored after
        // the activity was recreated. In that case it is reused, so no second copy is added to the
        // container.
        if (mContent == null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            mContent = new NewMenuFragment();
            fragmentTransaction.add(R.id.id_container_menu, mContent).commit();
        }

        // Both calls run whether the menu fragment was reused or newly added.
        Global.mLeftDrawerLayout.setFluidView(mFlowingView);
        Global.mLeftDrawerLayout.setMenuFragment(mContent);
    }

    protected void setupToolbar() {
        ((RelativeLayout) findViewById(R.id.laysidebutton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Global.mLeftDrawerLayout.toggle();
            }
        });
        pagetoolbar = findViewById(R.id.pagetoolbar);
        backlayout = (RelativeLayout) findViewById(R.id.backlayout);
        searchlayout = findViewById(R.id.searchlayout);
        searchlayoutmain = (RelativeLayout) findViewById(R.id.searchlayoutmain);

        ivthreedota = (ImageView) findViewById(R.id.ivthreedota);

        menuselected.setText(String.format("%1$s", Global.globalization("Messages")));

        dotsmenu = (RelativeLayout) findViewById(R.id.dotsmenu);

        dotsmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the three-dot icon rather than to the larger dotsmenu
                // area that receives the tap.
                PopupMenu popup = new PopupMenu(MessagesTabs.this, ivthreedota);
                popup.getMenuInflater().inflate(R.menu.archivemenu, popup.getMenu());

                MenuItem archivemenu = popup.getMenu().findItem(R.id.menu_archive);
                // The archive title is built by formatting the showarchivedmesages string resource
                // with the localized word "Tasks".
                archivemenu.setTitle(String.format(getResources().getString(R.string.showarchivedmesages), Global.globalization("Tasks")));

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (item.getItemId() == R.id.menu_archive) {
                            Intent iarchive = new Intent(MessagesTabs.this, ArchivedChats.class);
                            startActivity(iarchive);
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        menuselected.setTypeface(global.typefacebold);

        searchlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening hides the normal toolbar, shows the search bar, and focuses the shared
                // search box. SHOW_IMPLICIT asks for the soft keyboard without forcing it.
                if (!flag) {
                    flag = true;
                    pagetoolbar.setVisibility(View.GONE);
                    searchlayoutmain.setVisibility(View.VISIBLE);
                    Global.etfiltermessagetab.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(Global.etfiltermessagetab, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing undoes the open steps and empties the search box, so flag is false again
                // and the next search tap reopens the bar. clearsearch's visibility is not changed
                // here.
                flag = false;
                pagetoolbar.setVisibility(View.VISIBLE);
                searchlayoutmain.setVisibility(View.GONE);
                Global.etfiltermessagetab.setText("");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Each static view is nulled only if it is still the view from this activity's layout. If
        // a newer instance has already replaced it, that reference is left alone.
        if (clearsearch == findViewById(R.id.clearsearch)) {
            clearsearch = null;
        }
        if (burgerlayout == findViewById(R.id.laysidebutton)) {
            burgerlayout = null;
        }
        super.onDestroy();
    }

    private void slideFromRightToLeft(View v) {
        Animation to = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
        to.setDuration(500);
        to.setFillAfter(true);
        v.startAnimation(to);
        v.setVisibility(View.VISIBLE);
    }

    private void slideFromLeftToRIght(View v) {
        Animation animate = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
        animate.setDuration(500);
        animate.setFillAfter(true);
        v.startAnimation(animate);
        v.setVisibility(View.GONE);
    }

}
