/*
 * Fills row_grid cells with each GridItem's text, name and image. A holder stored in each cell's
 * tag spares the view lookups when the grid recycles a cell. Items with no image show the launcher
 * icon instead.
 */
package mobile.lms.bplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobile.lms.bplus.GridItem;
import mobile.lms.bplus.istclub.R;

public class PartnerPortalGridAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this with the caller's list reference, so getCount and getView read
	 * its current contents.
	 */
	private List<GridItem> itemsPP = new ArrayList<GridItem>();
	private LayoutInflater mInflaterPP;
	
	public PartnerPortalGridAdapter(Context context, List<GridItem> items) {
		mInflaterPP = LayoutInflater.from(context);
		this.itemsPP = items;
	}
	
	@Override
	public int getCount() {
		return itemsPP.size();
	}

	@Override
	public Object getItem(int position) {
		return itemsPP.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View viewPP = convertView;
		final GridItem gridItemPP = itemsPP.get(position);  
		GridViewHolderPP holderPP;
		
		
		// A new cell looks up its three views once and stores them in the tag, and recycled cells
		// reuse that holder.
		if(convertView == null) {
			
			viewPP = mInflaterPP.inflate(R.layout.row_grid, null);
			holderPP = new GridViewHolderPP();
			
			holderPP.gridtext = (TextView) viewPP.findViewById(R.id.tvGridItemText);
			holderPP.gridImage = (ImageView) viewPP.findViewById(R.id.ivGridItemImage);
			holderPP.gridName = (TextView) viewPP.findViewById(R.id.tvGridItemName);
			
			viewPP.setTag(holderPP);
		} else {
			holderPP = (GridViewHolderPP) viewPP.getTag();
		}
		
		
		holderPP.gridtext.setText(gridItemPP.getText());
		holderPP.gridName.setText(gridItemPP.getName());
		
		// Both branches set an image, so a recycled cell never keeps the previous item's picture.
		if(gridItemPP.getImage() != null) {
			holderPP.gridImage.setImageBitmap(gridItemPP.getImage());
		} else {
			//set default image
			holderPP.gridImage.setImageResource(R.drawable.ic_launcher);
		}
		
		return viewPP;
	}
	
	static class GridViewHolderPP {
		TextView gridtext;
		TextView gridName;
		ImageView gridImage;
	}
}
