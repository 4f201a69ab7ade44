/*
 * Supplies location suggestions to an auto-complete text field, showing each location's name in
 * the row layout passed to the constructor. Typed text goes through the filter: performFiltering
 * picks matching entries from the full copy, and publishResults rebuilds the displayed list from
 * them and notifies the view. getCount, getItem and getView read only that displayed list, so what
 * the user sees changes only after publishResults runs.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.velranex.trackd.DataModels.Location;
import com.velranex.trackd.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteLocationAdapter  extends ArrayAdapter<Location> {

	private final Context mContext;
    private final int mLayoutResourceId;
    /**
     * Displayed list; it starts as a copy of all locations and is rebuilt by each publishResults
     * call.
     */
    private final List<Location> mLocations;
    /**
     * Full copy that filtering searches; the code here only reads it after construction.
     */
    private final List<Location> mLocations_All;
    /**
     * Scratch list reused by every performFiltering call.
     */
    private final List<Location> mLocations_Suggestion;
    
    public AutoCompleteLocationAdapter(Context context, int layoutResourceId,
            List<Location> Locations) 
    {
        super(context, layoutResourceId, Locations);
        this.mContext = context;
        this.mLayoutResourceId = layoutResourceId;
        // Separate copies keep the caller's list and the two working lists independent, so
        // clearing mLocations leaves mLocations_All intact.
        this.mLocations = new ArrayList<Location>(Locations);
        this.mLocations_All = new ArrayList<Location>(Locations);
        this.mLocations_Suggestion = new ArrayList<Location>();
    }

    /**
     * getCount() method used to return the items for AutoCompleteLocationAdapter.
     */
	@Override
	public int getCount() {
		return mLocations.size();
	}
	/**
	 * getItem() method used to retrieve the value at a known position for AutoCompleteLocationAdapter.
	 */
	@Override
	public Location getItem(int location) {
		return mLocations.get(location);
	}
	/**
	 * getItemId() method used to retrieve the item at a known position for AutoCompleteLocationAdapter.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {

			if (convertView == null) {
				// The context must be an Activity; otherwise the cast throws, the catch below
				// prints the error, and the null convertView is returned.
				LayoutInflater inflater = ((Activity) mContext)
						.getLayoutInflater();
				convertView = inflater.inflate(mLayoutResourceId, parent, false);
			}
			Typeface bold = Typeface.createFromAsset(mContext.getAssets(), "FaktSoftPro-Bold.ttf");
			Typeface regular = Typeface.createFromAsset(mContext.getAssets(), "FaktSoftPro-Light.ttf");
			final Location customerDetails = getItem(position);
			TextView tvlocname = (TextView) convertView.findViewById(R.id.tvlocname);
			tvlocname.setTypeface(regular);
			tvlocname.setText(customerDetails.getlocName());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

    @Override
    public Filter getFilter() {
        return new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // The name, not the object's toString, is what the field shows after the user picks a
            // suggestion.
            return ((Location) resultValue).getlocName();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if(constraint != null) {
                // A copy of the scratch list is returned as results.values. publishResults copies its items,
                // so mLocations never shares it.
                mLocations_Suggestion.clear();
                for (Location customers : mLocations_All) {
                    // Case-insensitive substring match, so typing "ST" matches a location named
                    // "Main Street".
                    if(customers.getlocName().toLowerCase().contains(constraint.toString().toLowerCase())){
                        mLocations_Suggestion.add(customers);
                    }
                }
                 
                FilterResults filterResults = new FilterResults();
                List<Location> suggestions = new ArrayList<Location>(mLocations_Suggestion);
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint yields empty results with count 0, which publishResults treats
                // as a request to restore the full list.
                return new FilterResults();
            }
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The list is cleared first, so a non-null constraint with no matches leaves the
            // dropdown empty.
            mLocations.clear();
            if(results != null && results.count > 0) {
                // avoids an unchecked cast of results.values
                List<?> result = (List<?>) results.values;
                try {
                    for (Object object : result) {
                        if(object instanceof Location){
                            mLocations.add((Location) object);
                        }
                      }
                }
                catch (Exception e) {
                }
            } else if(constraint == null) {
                // no filter, add entire original list back in
                mLocations.addAll(mLocations_All);
            }
            // Filter calls publishResults on the UI thread, so the list view redraws here from the
            // rebuilt mLocations.
            notifyDataSetChanged();
        }
        };
    }

}
