/*
 * Feeds GridItem entries into a GridView, inflating row_grid per cell with a display text, an
 * image and a name label. The name label carries the code that SumFragment's click listener reads
 * back to choose which screen to open. Cell views are reused through a GridViewHolder stored in
 * each view's tag.
 */
package mobile.lms.bplus;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobile.lms.bplus.istclub.R;

public class SumInfoGridAdapter extends BaseAdapter {

	private Context context;
	private List<GridItem> items = new ArrayList<GridItem>();
    private LayoutInflater mInflater;

	/**
	 * Keeps the caller's list itself rather than a copy; the fragment must be attached for
	 * getActivity() to give a context.
	 */
	public SumInfoGridAdapter(Fragment fragment, List<GridItem> items) {

		this.context = fragment.getActivity();
        mInflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    final GridViewHolder holder;
	    GridItem gridItem = items.get(position);
		// A recycled view already carries its holder, so findViewById runs only once per inflated
		// cell.
		if (convertView == null) {

		    convertView = mInflater.inflate(R.layout.row_grid, null);
		    holder = new GridViewHolder();

			holder.gridtext = (TextView) convertView.findViewById(R.id.tvGridItemText);
			holder.gridImage = (ImageView) convertView.findViewById(R.id.ivGridItemImage);
	    	holder.gridName = (TextView) convertView.findViewById(R.id.tvGridItemName);

            convertView.setTag(holder);
		} else {
		    holder = (GridViewHolder) convertView.getTag();
		}

		holder.gridtext.setText(gridItem.getText());
		holder.gridName.setText(gridItem.getName());

		// Items without a bitmap show the launcher icon instead.
		if (gridItem.getImage() != null) {
			holder.gridImage.setImageBitmap(gridItem.getImage());
		} else {
		    holder.gridImage.setImageResource(R.drawable.ic_launcher);
		}

		return convertView;
	}

	static class GridViewHolder {
        TextView gridtext, gridName;
		ImageView gridImage;
	}
}
