/*
 * Shows CityTown items as rows of city_town_row, putting a city, town or district name and code
 * into the same views according to each item's type string. The adapter declares a single view
 * type, so a row recycled from any of the three kinds may come back for any other kind. Each
 * branch therefore builds a holder whose city, town and district fields point at one
 * CheckedTextView and one code TextView. This lets whichever branch runs write through its own
 * field names on any recycled row.
 */
package mobile.lms.bplus.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobile.lms.bplus.CityTown;
import mobile.lms.bplus.istclub.R;

@SuppressLint("CutPasteId")
public class CityAdapter extends BaseAdapter{
	
	/**
	 * The constructor replaces this empty list with the caller's list reference, which getCount
	 * and getView then read.
	 */
	private List<CityTown> itemsC = new ArrayList<CityTown>();
	private LayoutInflater mInflaterCA;
	
	public CityAdapter(Context context, List<CityTown> items) {
		mInflaterCA = LayoutInflater.from(context);
		this.itemsC = items;
	}
	
	@Override
	public int getCount() {
		return itemsC.size();
	}

	@Override
	public Object getItem(int position) {
		return itemsC.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("CutPasteId")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityTown city = itemsC.get(position);
		
		// Type strings are compared exactly and case-sensitively against "city", "town" and
		// "district".
		switch(city.getType()) {
		
		case "city":
			CityHolder cityHolder;
			
			if(convertView == null) {
				convertView = mInflaterCA.inflate(R.layout.city_town_row, null);
				
				cityHolder = new CityHolder();
				
				//city objects
				cityHolder.cityName = (CheckedTextView) convertView.findViewById(R.id.ctvCityName);
				cityHolder.cityISN = (TextView) convertView.findViewById(R.id.tvCityISN);
				cityHolder.type = (TextView) convertView.findViewById(R.id.tvType);
				// Town and district rows reuse the same views when this row is recycled for them
				cityHolder.TownName = cityHolder.districtName = cityHolder.cityName;
				cityHolder.districtISN = cityHolder.cityISN;
				
				
				convertView.setTag(cityHolder);
			} else {

				cityHolder = (CityHolder) convertView.getTag();
			}
			
			// City rows write the name, the code and the type, and every kind of row displays
			// these same three views.
			cityHolder.cityName.setText(city.getCityName());
			cityHolder.cityISN.setText(city.getCityISN());
			cityHolder.type.setText(city.getType());
			
			
			break;
			
		case "town" :
			CityTown town = itemsC.get(position);
			
			// This fresh holder is used only when a new row is inflated; for a recycled row the
			// tag replaces it, and that tag may have been built by any of the three branches.
			CityHolder holderTown = new CityHolder();
			
			//town objects
			if(convertView == null) {
				convertView = mInflaterCA.inflate(R.layout.city_town_row, null);
				
				// Town rows put the town name in the same view a city row uses for its name.
				holderTown.TownName = (CheckedTextView) convertView.findViewById(R.id.ctvCityName);
				holderTown.type = (TextView) convertView.findViewById(R.id.tvType);
				// City and district rows reuse the same views when this row is recycled for them
				holderTown.cityName = holderTown.districtName = holderTown.TownName;
				holderTown.cityISN = holderTown.districtISN = (TextView) convertView.findViewById(R.id.tvCityISN);
				
				convertView.setTag(holderTown);
			} else {
				
				holderTown = (CityHolder) convertView.getTag();
			}
			
			// Town rows set only the name and type text.
			holderTown.TownName.setText(town.getTownName());
			holderTown.type.setText(town.getType());
			
			break;
			
			
		case "district" :
			CityTown district = itemsC.get(position);
			
			CityHolder holderDist = new CityHolder();
			
			if(convertView == null) {
				convertView = mInflaterCA.inflate(R.layout.city_town_row, null);
				
				//district objects
				holderDist.districtName = (CheckedTextView) convertView.findViewById(R.id.ctvCityName);
				holderDist.districtISN = (TextView) convertView.findViewById(R.id.tvCityISN);
				holderDist.type = (TextView) convertView.findViewById(R.id.tvType);
				// City and town rows reuse the same views when this row is recycled for them
				holderDist.cityName = holderDist.TownName = holderDist.districtName;
				holderDist.cityISN = holderDist.districtISN;
				
				convertView.setTag(holderDist);
			} else {
				holderDist = (CityHolder) convertView.getTag();
			}
			
			
			// District rows write the name, code and type through the district fields, which point
			// at the same views as the city fields.
			holderDist.districtName.setText(district.getDistrictName());
			holderDist.districtISN.setText(district.getDistrictISN());
			holderDist.type.setText(district.getType());
			
			break;
			
		default:
			return null;
		}
		return convertView;
	}
  
	/**
	 * The field names differ by kind, but within any one holder the three name fields share one
	 * view and the two code fields share another, as each branch assigns them.
	 */
	static class CityHolder {

		CheckedTextView cityName;
		CheckedTextView TownName;
		CheckedTextView districtName;
		TextView cityISN;
		TextView districtISN;
		TextView type;
	}
}
