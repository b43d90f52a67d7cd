/*
 * Binds a list of Activities to list rows in one of three layouts, chosen from each item's
 * activity-type code. "S-VCH" items get a voucher row, "S-PTS", "S-EXP", "S-FEE" and "S-LMR" items
 * get a redemption row, and every other code gets an accrual row. getItemViewType and getView make
 * the same three-way choice, so a recycled view passed to getView always has the matching layout,
 * and its tag holds a holder filled for that layout. Every row shows the item's image,
 * description, formatted date, points and type, and voucher and redemption rows add merchant and
 * discount fields.
 */
package mobile.lms.bplus.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import mobile.lms.bplus.Activities;
import mobile.lms.bplus.istclub.R;

public class ActLogAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with the caller's own list reference, so getCount
	 * and getView always read that list's current contents.
	 */
	private List<Activities> itemsAL = new ArrayList<Activities>();
	private LayoutInflater mInflaterAL;


	/**
	 * The pattern gives a two-digit day, a two-digit month, a four-digit year and the time in
	 * 24-hour form, and all rows share this one instance.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateformatDDMMYYYYT = new SimpleDateFormat("dd-MM-yyyy HH:mm");


	public ActLogAdapter(Context context, List<Activities> items) {
		mInflaterAL = LayoutInflater.from(context);
		this.itemsAL = items;
	}

	@Override
	public int getCount() {
		return itemsAL.size();
	}

	@Override
	public Object getItem(int position) {
		return itemsAL.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are
		// inserted or removed.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
	    // There are three layouts, matching the values 0 to 2 from getItemViewType, and the list
	    // keeps a separate pool of recycled rows for each type.
	    return 3;
	}

	/**
	 * For example, an item of type "S-EXP" fails the "S-VCH" test and matches the second group, so
	 * it returns 1 and only ever receives recycled redemption rows. These codes must stay
	 * identical to those tested in getView, or a view inflated for one layout reaches a branch
	 * that reads holder fields it never set.
	 */
	@Override
    public int getItemViewType(int position) {
        //0 = voucher row, 1 = redemption row, 2 = accrual row
        return itemsAL.get(position).getActType().equals("S-VCH") ? 0 : (itemsAL.get(position).getActType().equals("S-PTS") ||
        																  itemsAL.get(position).getActType().equals("S-EXP") ||
        																  itemsAL.get(position).getActType().equals("S-FEE") ||
        																  itemsAL.get(position).getActType().equals("S-LMR")) ? 1 : 2;
        
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		final Activities actLogItem = itemsAL.get(position);
		
		// This makes the same classification as getItemViewType, so any convertView was built by
		// this same branch, which is why its tag can be cast and used without checking the layout.
		if(itemsAL.get(position).getActType().equals("S-VCH")) {

			// voucher issuance activities
			ActLogViewHolder holder;

			if (convertView == null) {
				v = mInflaterAL.inflate(R.layout.redemption_row_vch, null);

				holder = new ActLogViewHolder();

				holder.rdmImage = (ImageView) v.findViewById(R.id.ivActLogRdmImageVch);
				holder.rdmDesc = (TextView) v.findViewById(R.id.tvRdmDescVch);
				holder.vchIssueDate = (TextView) v.findViewById(R.id.tvIssueDateVVch);
				holder.rdmPoints = (TextView) v.findViewById(R.id.tvRdmPtsVVch);
				holder.voucherID = (TextView) v.findViewById(R.id.tvVoucherID);
				holder.actType = (TextView) v.findViewById(R.id.tvActType);
				holder.merchantName = (TextView) v.findViewById(R.id.tvMerchantName);
				holder.merchantImgURL = (TextView) v.findViewById(R.id.tvMerchantImgURL);
				holder.merchantCategory = (TextView) v.findViewById(R.id.tvMerchCategory);
				holder.discountAmount = (TextView) v.findViewById(R.id.tvDiscountAmountV);
				holder.merchantAddress = (TextView) v.findViewById(R.id.tvMerchantAddress);

				v.setTag(holder);

			} else {

				holder = (ActLogViewHolder) v.getTag();
			}

			// Clearing the image when the item has none keeps a recycled row from showing the
			// previous item's picture, and the other two branches do the same.
			if(actLogItem.getActivityImage() != null) {
				holder.rdmImage.setImageBitmap(actLogItem.getActivityImage());
			} else {
				holder.rdmImage.setImageDrawable(null);
			}

			// The date goes through the shared pattern, and the StringBuilder is passed straight
			// to setText, which accepts any CharSequence.
			StringBuilder vchDDMMYYYY = new StringBuilder(dateformatDDMMYYYYT.format(actLogItem.getActDate()) );
			holder.rdmDesc.setText(actLogItem.getActDescription());
			holder.vchIssueDate.setText(vchDDMMYYYY);
			holder.rdmPoints.setText(actLogItem.getAwardPoints());
			holder.voucherID.setText(actLogItem.getVoucherId());
			holder.actType.setText(actLogItem.getActType());
			holder.merchantName.setText(actLogItem.getMerchantName());
			holder.merchantImgURL.setText(actLogItem.getMerchantImageURL());
			holder.merchantCategory.setText(actLogItem.getMerchantCategory());
			// A percent sign is appended by string concatenation, so a discount of 15 shows as
			// "15%".
			holder.discountAmount.setText(actLogItem.getDiscountAmount() + "%");
			holder.merchantAddress.setText(actLogItem.getMerchantAddress());
			
			
		} else if(itemsAL.get(position).getActType().equals("S-PTS") ||
				itemsAL.get(position).getActType().equals("S-EXP") ||
				itemsAL.get(position).getActType().equals("S-FEE") ||
				itemsAL.get(position).getActType().equals("S-LMR")) {

			//redemption activities
			ActLogViewHolder holder;

			if (convertView == null) {
				// Redemption rows use their own layout and view IDs, and in this holder
				// vchIssueDate, voucherID and the merchant image, category and address fields stay
				// null.
				v = mInflaterAL.inflate(R.layout.redemption_row, null);

				holder = new ActLogViewHolder();

				holder.rdmImage = (ImageView) v.findViewById(R.id.ivActLogRdmImage);
				holder.rdmDesc = (TextView) v.findViewById(R.id.tvRdmDesc);
				holder.rdmDate = (TextView) v.findViewById(R.id.tvIssueDateVVchRR);
				holder.rdmPoints = (TextView) v.findViewById(R.id.tvRdmPtsVVchRR);
				holder.actType = (TextView) v.findViewById(R.id.tvActType);
				holder.merchantName = (TextView) v.findViewById(R.id.tvMerchantNameRR);
				holder.discountAmount = (TextView) v.findViewById(R.id.tvDiscountAmountRR);

				v.setTag(holder);
			} else {

				holder = (ActLogViewHolder)v.getTag();
			}

			if(actLogItem.getActivityImage() != null) {
				holder.rdmImage.setImageBitmap(actLogItem.getActivityImage());
			} else {
				holder.rdmImage.setImageDrawable(null);
			}

			StringBuilder rdmDDMMYYYY = new StringBuilder(dateformatDDMMYYYYT.format(actLogItem.getActDate()) );
			holder.rdmDesc.setText(actLogItem.getActDescription());
			holder.rdmDate.setText(rdmDDMMYYYY);
			holder.rdmPoints.setText(actLogItem.getAwardPoints());
			holder.actType.setText(actLogItem.getActType());
			holder.merchantName.setText(actLogItem.getMerchantName());
			holder.discountAmount.setText(actLogItem.getDiscountAmount() + "%");
		}
		else {

			//accrual activities
			ActLogViewHolder holder;

			// Accrual rows fill only the accrual image and description, actDate, awdPoints and
			// actType, and every voucher or redemption field in this holder remains null.
			if (convertView == null) {
				v = mInflaterAL.inflate(R.layout.accrual_row, null);

				holder = new ActLogViewHolder();

				holder.accrImage = (ImageView) v.findViewById(R.id.ivActLogImage);
				holder.accrDesc = (TextView) v.findViewById(R.id.tvActDesc);
				holder.actDate = (TextView) v.findViewById(R.id.tvActDateV);
				holder.awdPoints = (TextView) v.findViewById(R.id.tvAwardPtsV);
				holder.actType = (TextView) v.findViewById(R.id.tvActType);

				v.setTag(holder);
			} else {

				holder = (ActLogViewHolder) v.getTag();
			}

			if(actLogItem.getActivityImage() != null) {
				holder.accrImage.setImageBitmap(actLogItem.getActivityImage());
			} else {
				holder.accrImage.setImageDrawable(null);
			}
			StringBuilder accrDDMMYYYY = new StringBuilder(
					dateformatDDMMYYYYT.format(actLogItem.getActDate()) );
			holder.accrDesc.setText(actLogItem.getActDescription());
			holder.actDate.setText(accrDDMMYYYY);
			holder.awdPoints.setText(actLogItem.getAwardPoints());
			holder.actType.setText(actLogItem.getActType());
		}
		return v;
	}

	
	/**
	 * One holder class serves all three layouts, and each getView branch fills and writes only the
	 * fields for its own layout.
	 */
	static class ActLogViewHolder {
		TextView accrDesc;
		TextView actDate;
		TextView awdPoints;
		ImageView accrImage;
		TextView voucherID;
		TextView merchantName;
		TextView merchantImgURL;
		TextView merchantCategory;
		TextView actType;
		TextView rdmDesc;
		TextView rdmDate;
		TextView rdmPoints;
		ImageView rdmImage;
		TextView vchIssueDate;
		TextView discountAmount;
		TextView merchantAddress;
		
	}

}
