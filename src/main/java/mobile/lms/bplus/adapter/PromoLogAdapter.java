/*
 * Lists Promotions in promotions_row, each row showing a promotion's description, current and
 * required points, current and required activity counts, and qualified date. Rows are recycled
 * with a holder kept in the tag, and every call rewrites all six fields.
 */
package mobile.lms.bplus.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobile.lms.bplus.Promotions;
import mobile.lms.bplus.istclub.R;

public class PromoLogAdapter extends BaseAdapter {

	
	private List<Promotions> itemsPL = new ArrayList<Promotions>();
	private LayoutInflater mInflaterPL;
	/**
	 * This is set from the fragment's activity and is used only in the constructor to obtain the
	 * inflater.
	 */
	private Context contextPL;
	
	/**
	 * The adapter must be created while the fragment is attached, because the inflater comes from
	 * getActivity(), which returns null for a detached fragment.
	 */
	public PromoLogAdapter(Fragment context, List<Promotions> items) {
		contextPL = context.getActivity();
		mInflaterPL = LayoutInflater.from(contextPL);
		this.itemsPL = items;
	}
	
	@Override
	public int getCount() {
		return itemsPL.size();
	}
	
	@Override
	public Object getItem(int position) {
		return itemsPL.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		final Promotions promotion = itemsPL.get(position);
		
		PromoHolder holder;
		
		// A new row looks up its six views once and keeps them in the holder, and a recycled row
		// takes the holder back from its tag.
		if(convertView == null) {
			
			v = mInflaterPL.inflate(R.layout.promotions_row, null);
			
			holder = new PromoHolder();
			
			holder.promoDesc = (TextView) v.findViewById(R.id.tvPromoDesc);
			holder.currPoints = (TextView) v.findViewById(R.id.tvErnPointsV);
			holder.reqPoints = (TextView) v.findViewById(R.id.tvReqPointsV);
			holder.currActNum = (TextView) v.findViewById(R.id.tvCurActsV);
			holder.reqActNum = (TextView) v.findViewById(R.id.tvReqActsV);
			holder.qDate = (TextView) v.findViewById(R.id.tvPromoDateV);
			
			v.setTag(holder);
		} else {
			
			holder = (PromoHolder) v.getTag();
		}
		
		
		
		
		// All six views are written on every call, so nothing from a recycled row's previous
		// promotion remains.
		holder.promoDesc.setText(promotion.getPromoDesc());
		holder.currPoints.setText(promotion.getCurrentPoints());
		holder.reqPoints.setText(promotion.getReqPoints());
		holder.currActNum.setText(promotion.getCurrNumOfActivities());
		holder.reqActNum.setText(promotion.getReqNumofActivities());
		holder.qDate.setText(promotion.getQualifiedDate());
		
		
		
		return v;
	}
	
	
	
	static class PromoHolder {
		
		TextView promoDesc;
		TextView currPoints;
		TextView reqPoints;
		TextView currActNum;
		TextView reqActNum;
		TextView qDate;
	}

}
