/*
 * Adapts a list of Issues to row_issue_list views for an AdapterView, recycling rows through a
 * Holder kept in each view's tag. The screen string and each issue's section decide the due-date
 * colour and the priority icon. The due-date text is either a day count from Global.getNoOfDays
 * for overdue issues or the stored due date. A "new" badge appears on every issue whose read flag
 * is not "1".
 */
package com.velranex.trackd.Issues;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velranex.trackd.DataModels.Issues;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;

public class IssuesAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<Issues> mStringList;
    Global global;
    String screen;
    Context context;

    /**
     * The caller's list is kept by reference, so the adapter shows whatever that list holds at the
     * time each row is drawn.
     */
    public IssuesAdapter(ArrayList<Issues> mStringList, Context con, Global global, String screen) {
        this.mStringList = mStringList;
        this.mInflater = LayoutInflater.from(con);
        this.screen = screen;
        this.global=global;
        this.context = con;
    }

    @Override
    public int getCount() {
        return mStringList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStringList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they identify slots in the list and not issues.
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // The row is inflated only once per recycled view. Later calls reuse the child views
        // cached in the Holder, so every branch below must set each property again.
        if (view == null) {
            holder = new Holder();
            view = mInflater.inflate(R.layout.row_issue_list, null);
            holder.tvIsdept = (TextView) view.findViewById(R.id.tvIsdept);
            holder.tvIStitle = (TextView) view.findViewById(R.id.tvIStitle);
            holder.tvIsstatus = (TextView) view.findViewById(R.id.tvIsstatus);

            holder.tvISduedate = (TextView) view.findViewById(R.id.tvISduedate);
            holder.tvIsassignedby = (TextView) view.findViewById(R.id.tvIsassignedby);
            holder.tvSeperator=(TextView)view.findViewById(R.id.tvSeperator);
            holder.layoutseperator=(LinearLayout)view.findViewById(R.id.layoutseperator);
            holder.ivPrio=(ImageView)view.findViewById(R.id.ivPrio);
            holder.tvNew=(TextView)view.findViewById(R.id.tvmynew);
            holder.tvIssueId=(TextView)view.findViewById(R.id.tvissueid);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // On the "closed" screen every date is green with the closed symbol. Otherwise the section
        // decides: overdue sections get red and the urgent icon, "Due Tomo" and today sections get
        // orange and the medium icon, and any other section gets yellow and the not-urgent icon.
        if(screen.matches("closed")){
            holder.tvISduedate.setTextColor(Color.parseColor("#83D622"));
            holder.ivPrio.setImageDrawable(context.getResources().getDrawable(R.drawable.closed_issuessymbol));
        }
        else{
            if(mStringList.get(i).getSection().matches("Overdue")||
                    mStringList.get(i).getSection().matches("Your Overdue Issues")){
                holder.ivPrio.setImageDrawable(context.getResources().getDrawable(R.drawable.urgent_icon));
                holder.tvISduedate.setTextColor(Color.parseColor("#EC6359"));
            }
            else if(mStringList.get(i).getSection().matches("Due Tomo")){
                holder.tvISduedate.setTextColor(Color.parseColor("#FFFF9800"));
                holder.ivPrio.setImageDrawable(context.getResources().getDrawable(R.drawable.medium_icon));
            }
            else if(mStringList.get(i).getSection().matches("Due Today")||mStringList.get(i).getSection().matches("Your Today Issues")){
                holder.tvISduedate.setTextColor(Color.parseColor("#FFFF9800"));
                holder.ivPrio.setImageDrawable(context.getResources().getDrawable(R.drawable.medium_icon));
            }
            else{
                holder.ivPrio.setImageDrawable(context.getResources().getDrawable(R.drawable.noturgent_icon));
                holder.tvISduedate.setTextColor(Color.parseColor("#FFEB3B"));
            }

        }


        holder.tvIsdept.setText(mStringList.get(i).getDepartment());
        holder.tvIsdept.setAlpha(0.7f);
        holder.tvIStitle.setText(mStringList.get(i).getIssueName());


        // The "closedissue" screen hides the date entirely. Overdue sections show the day count
        // derived from the actual due date instead of the formatted due date.
        if(screen.matches("closedissue")){
            holder.tvISduedate.setVisibility(View.GONE);
        }
        else{
            if(mStringList.get(i).getSection().matches("Overdue")||
                    mStringList.get(i).getSection().matches("Your Overdue Issues")){
                global.getNoOfDays(mStringList.get(i).getActualDueDate());
                holder.tvISduedate.setText(global.getNoOfDays(mStringList.get(i).getActualDueDate()));
            }
            else
            holder.tvISduedate.setText(mStringList.get(i).getDuedate());
        }

        // Both branches set visibility, because a recycled row might still show the badge left by
        // a previous issue.
        if(mStringList.get(i).getIssueRead().matches("1")){
            holder.tvNew.setVisibility(View.GONE);
        }
        else{
            holder.tvNew.setVisibility(View.VISIBLE);
        }

        holder.tvIsstatus.setText(mStringList.get(i).getstatus());
        holder.tvIsassignedby.setText(mStringList.get(i).getAssignedto());
        holder.tvIssueId.setText(mStringList.get(i).getissueId());

        holder.tvNew.setTypeface(global.typeface);
        holder.tvIsdept.setTypeface(global.typeface);
        holder.tvIsstatus.setTypeface(global.typefacebold);
        holder.tvISduedate.setTypeface(global.typefacebold);
        holder.tvIsassignedby.setTypeface(global.typeface);
        holder.tvSeperator.setTypeface(global.typeface);





        // Only the first row gets separator text, built from the separator tag, the list size and
        // the globalized "issues" word. The separator stays hidden on every row.
        if(i==0){
            holder.tvSeperator.setVisibility(View.GONE);
            holder.tvSeperator.setText(mStringList.get(i).getSeperatortag()+" ( "+mStringList.size()+" "+Global.globalization("issues")+" ) ");
        }else
            holder.tvSeperator.setVisibility(View.GONE);




        return view;
    }

    /**
     * Caches the row's child views so that findViewById runs only when a row is first inflated.
     */
    private class Holder {
        TextView tvIsdept,tvIssueId, tvIStitle, tvIsstatus, tvNew, tvISduedate,tvIsassignedby,tvSeperator;
        ImageView ivPrio;
        LinearLayout layoutseperator;
    }
}
