/*
 * Binds location history rows to a list view and opens the matching detail screen when a row is
 * tapped. Each row's icon and click target depend on its type: 0 opens an issue conversation, and
 * any other value opens a report view. Rows are recycled through a holder kept in the view tag.
 * The adapter keeps the caller's list and refills it in place through UpdateData.
 */
package com.velranex.trackd.Issues.LocationDetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velranex.trackd.DataModels.locationhistorymodel;
import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.reports.ReportViewActivity;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    /**
     * getCount, getItem and the click handler all index into this same list, so its order is the
     * display order.
     */
    List<locationhistorymodel> historylist;
    Context context;
    private LayoutInflater inflater;

    public HistoryAdapter( List<locationhistorymodel> historylist,Activity context) {
        this.context = context;
        this.historylist = historylist;
    }

    /**
     * With refresh true, the stored list is emptied and refilled but stays the same object. With
     * refresh false, the argument is ignored and the view only redraws.
     */
    public void UpdateData(List<locationhistorymodel> historylist,boolean refresh){
        if(refresh) {
            this.historylist.clear();
            this.historylist.addAll(historylist);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return historylist.size();
    }

    @Override
    public Object getItem(int position) {
        return historylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The inflater is fetched lazily on the first getView call, from the activity context
        // passed to the constructor.
        if(inflater==null)
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView==null)
        {
            holder=new Holder();
            convertView=inflater.inflate(R.layout.historyrow,null);
            holder.im1=(ImageView)convertView.findViewById(R.id.imgiv1);
            holder.tvone= convertView.findViewById(R.id.tvone);
            holder.tvtwo= convertView.findViewById(R.id.tvtwo);
            holder.tvthree= convertView.findViewById(R.id.tvthree);
            holder.tvfour= convertView.findViewById(R.id.tvfour);
            holder.mainlayout= convertView.findViewById(R.id.mainlayout);
            convertView.setTag(holder);

        }
        else{
            holder=(Holder)convertView.getTag();
        }

        // The row position is stored as the view id so the click handler can find its item
        holder.mainlayout.setId(position);

        holder.tvone.setText(historylist.get(position).getTitlename());
        holder.tvfour.setText(historylist.get(position).getRefid());
        holder.tvtwo.setText(historylist.get(position).getFormattedtime());
        holder.tvthree.setText(historylist.get(position).getTimetwo());
        // Type 0 marks an issue row built by ProcessIssues. Type 1 from ProcessReports, or any
        // non-zero value, gets the report icon.
        if(historylist.get(position).getType()==0)
           holder.im1.setImageDrawable(context.getResources().getDrawable(R.drawable.issues_ico));
        else
            holder.im1.setImageDrawable(context.getResources().getDrawable(R.drawable.checklistsub_new));
        holder.mainlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the main layout whose id was set to this row's position. For row 4, the
                // lookup reads historylist.get(4) at click time.
                if(historylist.get(v.getId()).getType()==0) {
                    Intent i = new Intent(context, IssueConversation.class);
                    i.putExtra("issueId", historylist.get(v.getId()).getId());
                    i.putExtra("isRead", "1");
                    i.putExtra("lastScreen","1");
                    context.startActivity(i);
                }
                else{
                    // The global site id is copied into siteidfrommultisite before the report
                    // screen starts.
                    Global.siteidfrommultisite=Global.getSiteIdnew();
                    Intent intent = new Intent(context,ReportViewActivity.class) ;
                    intent.putExtra("reportId", historylist.get(v.getId()).getId());
                    context.startActivity(intent);

                }
            }
        });

        return convertView;
    }

    private class Holder
    {
        ImageView im1;
        TextView tvone,tvtwo,tvthree,tvfour;
        LinearLayout mainlayout;
    }

}
