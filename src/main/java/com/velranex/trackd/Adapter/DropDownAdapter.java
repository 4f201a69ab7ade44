package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.velranex.trackd.DataModels.DropDown;
import com.velranex.trackd.R;

import java.util.ArrayList;

/**
 *  Extends BaseAdapter implements Filterable
 *  getItemId() method used to retrieve the item at a known position for DropDownAdapter.
 *  Filter method used to filter the results and publish results for DropDownAdapter.
 */
public class DropDownAdapter extends BaseAdapter implements Filterable {

	/**
	 * Initialize variables in DropDownAdapter.
	 */
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Static, so every DropDownAdapter instance shares it. Building a new adapter or filtering any
	 * instance replaces this shared copy; each instance displays its own list.
	 */
	public static ArrayList<DropDown> dropDown;
	private ArrayList<DropDown> dropDownList;
	private ArrayList<DropDown> originaldropdownList;
	private ValueFilter valueFilter;

	public DropDownAdapter(Activity activity, ArrayList<DropDown> dropDown) {
		this.activity = activity;
		this.dropDown = dropDown;
		this.dropDownList = dropDown;
		// The original list starts as the same object the caller passed in.
		this.originaldropdownList = dropDown;
	}

	@Override
	public int getCount() {
		return dropDownList.size();
	}

	@Override
	public Object getItem(int location) {
		return dropDownList.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.row_name_list, null);

		TextView reportid = (TextView) convertView.findViewById(R.id.reportid);
		TextView reportname = (TextView) convertView.findViewById(R.id.reportname);
		// Fonts are loaded on every call. Regular is applied first so that a recycled row that was
		// bold goes back to regular.
		Typeface regular = Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf");
		Typeface bold = Typeface.createFromAsset(activity.getAssets(), "Roboto-Bold.ttf");
		reportname.setTypeface(regular);
		DropDown rl = dropDownList.get(position);
		reportname.setText(rl.getOptionName());

		// A null current option is treated the same as "not current".
		if(rl.getCurrentoption() != null && rl.getCurrentoption().matches("yes")){
			reportname.setTextColor(Color.parseColor("#000000"));
			reportname.setTypeface(bold);
		}else{
			reportname.setTextColor(Color.parseColor("#4a4a4a"));
		}
		return convertView;
	}

	public Filter getFilter() {
		if(valueFilter==null) {
			valueFilter = new ValueFilter();
		}
		return valueFilter;
	}

	private class ValueFilter extends Filter {
		//Invoked in a worker thread to filter the data according to the constraint.
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results=new FilterResults();
			ArrayList<DropDown> filteredList= new ArrayList<DropDown>();
			if(constraint != null && constraint.length()>0) {
				filteredList=new ArrayList<>();
				for(int i=0;i<originaldropdownList.size();i++) {
					if(originaldropdownList.get(i).getOptionName().toLowerCase().contains(constraint.toString().toLowerCase())) {
						DropDown model = new DropDown();
						model.setOptionName(originaldropdownList.get(i).getOptionName());
						model.setChecklistId(originaldropdownList.get(i).getChecklistId());
						// Filtered copies carry only the name and checklist id. Their current
						// option is null, so no row is highlighted while filtering.
						model.setCurrentoption(null);
						filteredList.add(model);
					}
				}
				results.count=filteredList.size();
				results.values=filteredList;
			}else {
				results.count=originaldropdownList.size();
				// A null or empty constraint brings back the full original list.
				results.values=originaldropdownList;
			}
			return results;
		}
		// Invoked in the UI thread to publish the filtering results in the user interface.
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// This also assigns the shared static list; this instance displays its own list.
			dropDownList=(ArrayList<DropDown>)results.values;
			dropDown=dropDownList;
			notifyDataSetChanged();
		}
	}
}
