/*
 * Lists the users someone can start a one-to-one chat with. The list is narrowed first by the site
 * and department ids saved in the SitesDeptPref preferences, then by the text typed into the
 * shared search field Global.etfilter. onCreateView loads the list through initData, wraps it in
 * ValueAdapter and attaches the search watcher, and initData runs again whenever a FilterStartchat
 * message arrives on the event bus. The fragment field mStringList holds the rows the adapter
 * currently shows. Both the row tap, which opens ChatsConversationPage, and the info tap, which
 * opens a sites dialog, read from that field, so a tapped position lines up with the visible,
 * filtered rows.
 */
package com.velranex.trackd.MessagingNew.StartChatPages;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velranex.trackd.DataModels.Peoplemodel;
import com.velranex.trackd.MessagingNew.ChatsConversationPage;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.EventsBusClass;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

public class FragmentPeople extends Fragment {
    ListView lvpeople;
    ArrayList<Peoplemodel> userlist;
    ArrayList<String> userlistids;
    HashMap<String,String> usermap;
    TextView tvuserscount;
    TextView tvfilterby;
    TextView tvfilteruserscount;
    RelativeLayout botfilter;
    private ValueAdapter valueAdapter;
    String[] colorcodes={"orange","green","blue","purple"};
    /**
     * Next colour code to hand out. Because it is a field, the colour cycle carries on across
     * reloads instead of restarting at 0.
     */
    int count=0;
    /**
     * The rows currently displayed. It is set by the adapter's constructor and by every filter
     * result, and is read by the adapter and by both click handlers.
     */
    private ArrayList<Peoplemodel> mStringList;
    /**
     * The selected filter ids, read fresh from preferences on each initData call. An empty set
     * means that dimension is not filtered.
     */
    Set<String> siteids,deptids;
    Global global;

    // Assigned in initData()
    private TextWatcher mSearchTw;
    Dialog dialog;
    ////EVENT BUS///////////
    @Subscribe
    public void getMessage(final EventsBusClass.ActivityFragmentMessage event)
    {
        // Only this message triggers a reload. Any exception from the reload is printed and
        // dropped, so the subscriber does not throw.
        if(event.getMessage().equals("FilterStartchat")) {
            try {
            initData();
            } catch (Exception e) {
            e.printStackTrace();
            }
            Log.i("eventbustriggered", "yes");
        }


    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration happens in onCreateView, so this pairs one unregister with each view.
        // Global.etfilter outlives this view, so the watcher has to come off it, or typing would
        // keep filtering this view's adapter.
        Global.getBus().unregister(this);
        Global.etfilter.removeTextChangedListener(mSearchTw);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_people, container, false);
        // Registered here so FilterStartchat messages can reload the list while the view exists.
        Global.getBus().register(this);
          global=new Global(getActivity());
        lvpeople = (ListView) view.findViewById(R.id.lvusers);
        tvuserscount = (TextView) view.findViewById(R.id.tvuserscount);
        tvfilterby  =   (TextView) view.findViewById(R.id.filter_by);
        tvfilterby.setText(String.format(getResources().getString(R.string.filter_by_sites_and_department), Global.globalization("sites"), Global.globalization("departments")));

        tvuserscount.setTypeface(global.typefacenormal);
        // Must run before the adapter is built, because it fills userlist and creates mSearchTw.
        // On this first call valueAdapter is still null, so no refresh is attempted.
        initData();

        valueAdapter=new ValueAdapter(userlist,getActivity());
        lvpeople.setAdapter(valueAdapter);
        // Relies on initData having assigned mSearchTw just above.
        Global.etfilter.addTextChangedListener(mSearchTw);
        botfilter = (RelativeLayout) view.findViewById(R.id.botfilter);


        lvpeople.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),ChatsConversationPage.class);
                // Reads mStringList, the filtered list the ListView shows, so the position picks
                // the tapped user. The chat is marked as not a group, and the user's name also
                // fills groupname.
                intent.putExtra("receiverId",mStringList.get(position).getUserid());
                intent.putExtra("name",mStringList.get(position).getName());
                intent.putExtra("isgroup","false");
                intent.putExtra("currentuserid",global.loginPref.getString("userid",""));
                intent.putExtra("groupname",mStringList.get(position).getName());
                startActivity(intent);
            }
        });

        botfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Opens the shared site and department filter panel.
               Global.filterlayoutglobal.setVisibility(View.VISIBLE);
            }
        });

        return view;

    }

    void initData()
    {

        userlistids  =new ArrayList<>();
        usermap=new HashMap<>();

        siteids=new HashSet<>();
        deptids=new HashSet<>();

        SharedPreferences prefs =getActivity().getSharedPreferences("SitesDeptPref", Context.MODE_PRIVATE);
        siteids  = prefs.getStringSet("siteids", new HashSet<String>());
        deptids  = prefs.getStringSet("deptids", new HashSet<String>());


        String uid=global.loginPref.getString("userid","");
        // Four cases, chosen by which sets are empty. If neither set has ids, every user for uid
        // comes from the database. If only departments are chosen, all saved site ids are combined
        // with those departments. If only sites are chosen, they are combined with all saved
        // department ids. If both are chosen, both chosen sets are used.
        if(deptids.size()==0&&siteids.size()==0){
            try {
                ArrayList<Peoplemodel> lsit=global.trakdDB.getAllusersforUsersfragment(uid);
                UserstoList(lsit);
                if(valueAdapter!=null)
                    valueAdapter.refreshEvents(userlist);
            }catch (Exception e){e.printStackTrace();}
        }else if(siteids.size()==0&&deptids.size()>0)
        {
            Set<String> allsiteids  = prefs.getStringSet("allsiteids", new HashSet<String>());

            ArrayList<Peoplemodel> lsit=    global.trakdDB.getFilteredusers(allsiteids,deptids,global.loginPref.getString("userid",""),new HashSet<String>(),new HashMap<>(),new ArrayList<>());
            UserstoList(lsit);
            // After the first load, the new list becomes the adapter's source and the current
            // search is applied again, rather than the adapter being replaced.
            if(valueAdapter!=null)
                valueAdapter.refreshEvents(userlist);
        }else if(siteids.size()>0&&deptids.size()==0){
            Set<String> alldeptids  = prefs.getStringSet("alldeptids", new HashSet<String>());
            ArrayList<Peoplemodel> lsit=    global.trakdDB.getFilteredusers(siteids,alldeptids,global.loginPref.getString("userid",""),new HashSet<String>(),new HashMap<>(),new ArrayList<>());
            UserstoList(lsit);
            if(valueAdapter!=null)
                valueAdapter.refreshEvents(userlist);
        }else{
            ArrayList<Peoplemodel> lsit=    global.trakdDB.getFilteredusers(siteids,deptids,global.loginPref.getString("userid",""),new HashSet<String>(),new HashMap<>(),new ArrayList<>());
            UserstoList(lsit);
            if(valueAdapter!=null)
                valueAdapter.refreshEvents(userlist);
        }

        // Both counts come from the full loaded list, not the search result, so typing does not
        // change them.
        tvuserscount.setText("Users - " +userlist.size());
        StartChat.tvfilteruserscount.setText("Users - "+userlist.size());




        // Built only once, so the watcher that onCreateView adds is the same instance
        // onDestroyView removes, even after event-driven reloads.
        if (mSearchTw == null) mSearchTw = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // The clear button follows the length of the whole field, so it hides only when
                // the field is empty.
                if(s.length()>0)
                {
                    StartChat.clearsearch.setVisibility(View.VISIBLE);
                }else {
                    StartChat.clearsearch.setVisibility(View.GONE);
                }


                // Filtering is asynchronous; the rows change only when publishResults runs.
                valueAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

    }
    ///////CONVERT LIST
    void UserstoList(ArrayList<Peoplemodel> lsist)
    {
        // Each user's comma-separated site ids are turned into site names and the user gets a
        // colour code. The loaded objects are changed in place and then copied into a fresh
        // userlist.
        userlist = new ArrayList<>(lsist.size());
        for(int i=0;i<lsist.size();i++)
        {
            String[] sites=lsist.get(i).getSiteids().split(",");
            lsist.get(i).setSitenames(returnSItenames(sites));
            // Starting from count 0, four users get codes 0, 1, 2, 0. On reaching 3 the counter
            // resets to 0 before assigning, so the codes repeat 0, 1, 2.
            if(count==3)
            {
                count=0;
                lsist.get(i).setColorcode(count);
                count++;
            }else
            {
                lsist.get(i).setColorcode(count);
                count++;
            }
        }
        userlist.addAll(lsist);
    }
    String returnSItenames(String[] strary)
    {
        // Joins the looked-up names with " , " between them and nothing after the last. For
        // example, ids "4" and "9" mapping to North and South give "North , South". The dialog
        // later splits on commas and trims each piece, which undoes this separator.
        StringBuilder strb = new StringBuilder();
        for(int i=0;i<strary.length;i++)
        {
            if(i+1==strary.length)
            {
                strb.append(Global.sitesmap.get(strary[i]));
            }else
            {
                strb.append(Global.sitesmap.get(strary[i]) + " , ");
            }
        }
        return strb.toString();
    }
    public class ValueAdapter extends BaseAdapter implements Filterable {
        private ArrayList<Peoplemodel> mStringFilterList;
        private LayoutInflater mInflater;
        private ValueFilter valueFilter;

        public ValueAdapter(ArrayList<Peoplemodel> mStringListnew, Context context) {
            // Writes the fragment's mStringList, so the shown list and the source list start as
            // the same object. The getFilter call below only creates the filter early.
            mStringList=mStringListnew;
            mStringFilterList = mStringListnew;
            mInflater = LayoutInflater.from(context);
            getFilter();
        }

        @Override
        public int getCount() {
            // Counts the shown, filtered rows, not the source.
            return mStringList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStringList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; rows have no stable id.
            return position;
        }

        /**
         * Makes the given list the source and applies the current search text to it again.
         */
        public void refreshEvents(ArrayList<Peoplemodel> events) {
            // Until publishResults runs, the previously shown list stays in place.
            mStringFilterList = events;
            getFilter().filter(Global.etfilter.getText());
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            Holder holder;

            // A recycled row reuses the Holder stored in its tag, which skips the findViewById
            // lookups.
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.row_startchat, null);
                holder.tvusername = (TextView) convertView.findViewById(R.id.tvone);
                holder.tvsites = (TextView) convertView.findViewById(R.id.tvtwo);
                holder.relativeLayoutInfo=(RelativeLayout)convertView.findViewById(R.id.userinfo);

                holder.ivPrio = (ImageView) convertView.findViewById(R.id.ivPrio);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.tvusername.setText(mStringList.get(position).getName());
            holder.tvsites.setText(mStringList.get(position).getSitenames());
            holder.tvusername.setTypeface(global.typefacenormal);
            // Codes 0 to 3 pick the orange, blue, pink and purple icons. Any other code leaves
            // whatever icon the recycled row already had.
            if(mStringList.get(position).getColorcode()==0){
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_orange));
            }else if(mStringList.get(position).getColorcode()==1){
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_blue));
            }else if(mStringList.get(position).getColorcode()==2){
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_pink));
            }else if(mStringList.get(position).getColorcode()==3){
                holder.ivPrio.setImageDrawable(getResources().getDrawable(R.drawable.user_ico_purble));
            }


            // The listener is reset on every bind, because a recycled view would otherwise keep
            // the previous row's position.
            holder.relativeLayoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   LoadDeptfilter(mStringList.get(position).getSitenames(),mStringList.get(position).getName());
                }
            });



            return convertView;

        }

        @Override
        public Filter getFilter() {
            // One filter per adapter, created on first request and reused afterwards.
            if (valueFilter == null) {

                valueFilter = new ValueFilter();
            }

            return valueFilter;
        }

        private class Holder {
            TextView tvusername, tvsites;
            ImageView ivPrio;
            RelativeLayout relativeLayoutInfo;
        }
        private class ValueFilter extends Filter {
            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Null or empty text returns the source list itself, not a copy. Otherwise names
                // are matched case-insensitively as substrings, so "an" keeps Anna and Dan.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Peoplemodel> filterList = new ArrayList<>();
                    for (int i = 0; i < mStringFilterList.size(); i++) {
                        if ((mStringFilterList.get(i).getName().toString().toLowerCase())
                                .contains(constraint.toString().toLowerCase())) {
                            filterList.add(mStringFilterList.get(i));
                        }

                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = mStringFilterList.size();
                    results.values = mStringFilterList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Runs on the UI thread. Swapping the fragment's mStringList here changes both the
                // displayed rows and what the click handlers read.
                mStringList = (ArrayList<Peoplemodel>) results.values;
                notifyDataSetChanged();
            }

        }
    }
     void LoadDeptfilter(String sitename,String uname) {
        /* INFLATES THE DIALOG with the values */
        dialog = new Dialog(getActivity());
        // The dialog has no title bar; the header TextView in the layout takes that role.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.newdialog);
        LinearLayout lineLayout = (LinearLayout) dialog.findViewById(R.id.parent);
        TextView tvheader=(TextView) dialog.findViewById(R.id.tvheader);
        // Starts with the upper-cased localized label for sites.
        tvheader.setText(String.format("%1$s", Global.globalization("sites")).toUpperCase());
        TextView btnsubmit = (TextView) dialog.findViewById(R.id.btnsubmit);
        TextView tvsites = (TextView) dialog.findViewById(R.id.tvsites);

        btnsubmit.setTypeface(global.typefacebold);
        // The close label goes through Global.globalization and is upper-cased to match the header
        // style.
        btnsubmit.setText(Global.globalization(getResources().getString(R.string.close)).toUpperCase());



        // Splits the joined names from returnSItenames back into one entry per site.
        String[] arysites=sitename.split(",");

        // Replaces the sites label set above, so the header shows the user's name.
        tvheader.setText(uname);

        tvsites.setTypeface(global.typefacebold);
        tvheader.setTypeface(global.typefacenormal);
        for (int i = 0; i < arysites.length; i++) {
            // Each row is built inside its own try, so one failing row is printed and skipped
            // while the rest are still added.
            try {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout v = (LinearLayout) vi.inflate(R.layout.row_textview, null);
                TextView tvsite = (TextView) v.findViewById(R.id.tvname);
                tvsite.setTypeface(global.typefacenormal);
                // The trim removes the spaces left around each name by the " , " separator.
                tvsite.setText(arysites[i].trim());
                lineLayout.addView(v);
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog through the field, which holds the dialog most recently opened
                // by this method.
                dialog.dismiss();

            }

        });
        // Shown only after every site row has been added to the layout.
        dialog.show();
    }



}
