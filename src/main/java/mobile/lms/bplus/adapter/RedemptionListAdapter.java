/*
 * Lists Rewards in redemption_list_row, showing each reward's definition, code and required
 * points, and marking whether its rule is satisfied. The points view carries a background that is
 * switched on only for satisfied rewards, and a flag view holds "T" or "F" for the same row.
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

import mobile.lms.bplus.Rewards;
import mobile.lms.bplus.istclub.R;

public class RedemptionListAdapter extends BaseAdapter {
	
	private List<Rewards> itemsRL = new ArrayList<Rewards>();
	
	private LayoutInflater mInflaterRL;
	
	public RedemptionListAdapter(Context context, List<Rewards> items) {
		mInflaterRL = LayoutInflater.from(context);
		this.itemsRL = items;
	}
	
	@Override
	public int getCount() {
		return itemsRL.size();
	}
	
	@Override
	public Object getItem(int position) {
		return itemsRL.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		final Rewards reward = itemsRL.get(position);
		RewardsHolder holder;
		
		// A new row looks up its four views once and stores them in the tag, and recycled rows
		// reuse that holder.
		if(convertView == null) {
			
			v = mInflaterRL.inflate(R.layout.redemption_list_row, null);
			
			holder = new RewardsHolder();
			
			holder.tvRdmListDesc = (TextView) v.findViewById(R.id.tvRdmListDesc);
			holder.tvRdmCode = (TextView) v.findViewById(R.id.tvRdmCodeV);
			holder.tvPointsBtn = (TextView) v.findViewById(R.id.tvPointsBtn);
			holder.ruleStfFlag = (TextView) v.findViewById(R.id.tvRdmFlagV);
			
			v.setTag(holder);
		} else {
			
			holder = (RewardsHolder) v.getTag();
		}
		
		// Only the exact string "T" counts as satisfied, so any other value, such as a lower-case
		// "t", takes the else branch. Both branches set the background and the flag, so a recycled
		// row cannot keep the previous reward's state.
		if(reward.getRuleSatisfiedFlag().equals("T")) {
			
			holder.tvPointsBtn.setBackgroundResource(R.drawable.rdm_list_button_on);
			holder.ruleStfFlag.setText("T");
		} else {
			
			// Resource 0 removes the background drawable.
			holder.tvPointsBtn.setBackgroundResource(0);
			holder.ruleStfFlag.setText("F");
		}
		
		holder.tvRdmListDesc.setText(reward.getRedemptionDefinition());
		holder.tvPointsBtn.setText(reward.getRequiredPoints());
		holder.tvRdmCode.setText(reward.getRedemptionCode());
		
	return v;
	
	}
	
	
	static class RewardsHolder {
		
		TextView tvRdmListDesc;
		TextView tvRdmCode;
		TextView tvPointsBtn;
		TextView ruleStfFlag;
	}
}
