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

import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.R;

import java.util.ArrayList;

/**
 * Filterable department list. The current department is shown bold and black, the others light and
 * grey.
 */
public class DeptListAdapter extends BaseAdapter implements Filterable {

	/**
	 * Initialize variables in DeptListAdapter.
	 */
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<Department> departments;
	private ArrayList<Department> originaldropdownList;
	private ValueFilter valueFilter;
	/**
	 * Constructor method with activity and department list parameters for DeptListAdapter.
	 * @param activity
	 * @param departments
	 */
	public DeptListAdapter(Activity activity, ArrayList<Department> departments) {
		this.activity = activity;
		this.departments = departments;
		// Both fields start as the caller's list. Filtering always reads originaldropdownList,
		// while departments is swapped for each result.
		this.originaldropdownList = departments;
	}
	/**
	 * getCount() method used to return the items for DeptListAdapter.
	 */
	@Override
	public int getCount() {
		return departments.size();
	}
	/**
	 * getItem() method used to retrieve the value at a known position for DeptListAdapter.
	 */
	@Override
	public Object getItem(int location) {
		return departments.get(location);
	}
	/**
	 * getItemId() method used to retrieve the item at a known position for DeptListAdapter.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * View getView(.....) method used to retrieve the view at a known position for DeptListAdapter.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.row_name_list, null);
		// Both fonts are loaded from assets on every getView call.
		Typeface bold = Typeface.createFromAsset(activity.getAssets(), "FaktSoftPro-Bold.ttf");
		Typeface regular = Typeface.createFromAsset(activity.getAssets(), "FaktSoftPro-Light.ttf");
		TextView reportid = (TextView) convertView.findViewById(R.id.reportid);
		TextView reportname = (TextView) convertView.findViewById(R.id.reportname);

		Department rl = departments.get(position);
		reportid.setText(rl.getdeptid());
		reportname.setText(rl.getdeptName());

		// getcurrentdept must not be null. Only the exact value "yes" marks the current
		// department.
		if(rl.getcurrentdept().matches("yes")){
			reportname.setTextColor(Color.parseColor("#000000"));
			reportname.setTypeface(bold);
		}else{
			reportname.setTextColor(Color.parseColor("#4a4a4a"));
			reportname.setTypeface(regular);
		}
		return convertView;
	}
	/**
	 * getFilter() method used to filter results and search item from the list for DeptListAdapter.
	 */
	public Filter getFilter() {
		// One filter instance is created and reused for every call.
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
			ArrayList<Department> filteredList= new ArrayList<Department>();
			// A null or empty constraint returns the original list object itself, not a copy.
			if(constraint != null && constraint.length()>0) {
				filteredList=new ArrayList<>();
				for(int i=0;i<originaldropdownList.size();i++) {
					if(originaldropdownList.get(i).getdeptName().toLowerCase().contains(constraint.toString().toLowerCase())) {
						// Matches are copied into new Department objects with currentdept "no". No
						// highlight shows while filtering, and the originals are never touched.
						Department model = new Department();
						model.setdeptid(originaldropdownList.get(i).getdeptid());
						model.setdeptName(originaldropdownList.get(i).getdeptName());
						model.setIsComp(originaldropdownList.get(i).getIsComp());
						model.setIsEnabled(originaldropdownList.get(i).getIsEnabled());
						model.setCurrentdept("no");
						filteredList.add(model);
					}
				}
				results.count=filteredList.size();
				results.values=filteredList;
			}else {
				results.count=originaldropdownList.size();
				results.values=originaldropdownList;
			}
			return results;
		}
		// Invoked in the UI thread to publish the filtering results in the user interface.
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The cast holds because performFiltering always stores an ArrayList<Department> in
			// values.
			departments=(ArrayList<Department>)results.values;
			notifyDataSetChanged();
		}
	}
}
