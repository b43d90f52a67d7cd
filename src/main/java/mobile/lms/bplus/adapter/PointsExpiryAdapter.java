/*
 * Shows each ExpiringPoints entry as a points_expiry_row, listing an amount of points and its
 * expiry date. A holder cached in each row's tag skips the view lookups on recycled rows.
 */
package mobile.lms.bplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobile.lms.bplus.ExpiringPoints;
import mobile.lms.bplus.istclub.R;

public class PointsExpiryAdapter extends BaseAdapter {


	/**
	 * The constructor replaces this with the caller's list reference, so rows always reflect that
	 * list.
	 */
	private List<ExpiringPoints> itemsPE = new ArrayList<ExpiringPoints>();
	private LayoutInflater mInflaterPE;
	
	
	
	public PointsExpiryAdapter(Context context, List<ExpiringPoints> items) {
		mInflaterPE = LayoutInflater.from(context);
		this.itemsPE = items;
	}
	
	@Override
	public int getCount() {
		return itemsPE.size();
	}
	
	@Override
	public Object getItem(int position) {
		return itemsPE.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		final ExpiringPoints expiringPts = itemsPE.get(position);
		PtsExpHolder holder;
		
		if(convertView == null) {
			v = mInflaterPE.inflate(R.layout.points_expiry_row, null);
			
			holder = new PtsExpHolder();
			
			holder.tvExpPts = (TextView) v.findViewById(R.id.tvExpiringPts);
			holder.tvExpPtsDate = (TextView) v.findViewById(R.id.tvExpPtsDateV);
			
			v.setTag(holder);
		} else {

			holder = (PtsExpHolder)v.getTag();
		}
		
		
		// Both fields are overwritten on every call, so a recycled row shows only the current
		// entry.
		holder.tvExpPts.setText(expiringPts.getExpiringPoints());
		holder.tvExpPtsDate.setText(expiringPts.getExpiryDate());
		
		return v;
	}
	
	
	
	static class PtsExpHolder {
		
		TextView tvExpPts;
		TextView tvExpPtsDate;
	}

}
