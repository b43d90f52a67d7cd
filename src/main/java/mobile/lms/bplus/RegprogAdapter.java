package mobile.lms.bplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobile.lms.bplus.istclub.R;

/**
 * Adapter for registered programs. items is the list shown now, and originalItems is the full list
 * kept by the first filtering. There are three filters: name text, category code and state; each
 * runs over the full list with all three in force.
 */
public class RegprogAdapter extends BaseAdapter implements Filterable {
	
    private List<RegisteredPrograms> items = new ArrayList<RegisteredPrograms>();
    /**
     * While this is empty, every filtering takes the current items reference as the full list.
     */
    private List<RegisteredPrograms> originalItems = new ArrayList<RegisteredPrograms>();
    private LayoutInflater mInflater;
    private Filter planetFilter;
    private Filter categoryFilter;
    private Filter stateFilter;
    // The search text, category code and state in force ("" and "NA" when none). Each filter keeps
    // its own and narrows the full list by all three, so changing or clearing one keeps the others.
    private String searchKey = "", categoryKey = "NA", stateKey = "NA";
     
    public RegprogAdapter(Context context, List<RegisteredPrograms> items) {
        this.mInflater = LayoutInflater.from(context);
        // Keeps the caller's list object itself, not a copy.
        this.items = items;
    }
 
    @Override
    public int getCount() {
        return items.size();
    }
 
    @Override
    public RegisteredPrograms getItem(int position) {
        return items.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever a filter changes the shown list.
        return position;
    }
 
    static class ViewHolder {
        TextView name;
        TextView category;
        TextView discount;
        TextView compCode;
        TextView memberRegId;
        TextView defVoucherId;
        TextView merchantImage;
        public TextView address;
        ImageView pic;
    }
     
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	 
        ViewHolder holder;
 
        RegisteredPrograms s = items.get(position);
 
        // Row views are inflated once and reused. The holder saves the lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.platform_row_layout, null);
            holder = new ViewHolder();              
            holder.name = (TextView)convertView.findViewById(R.id.firstLine);
            holder.category = (TextView)convertView.findViewById(R.id.secondLine);
            holder.discount = (TextView)convertView.findViewById(R.id.thirdLine);      
            holder.compCode = (TextView)convertView.findViewById(R.id.tvCompCode);
            holder.memberRegId = (TextView)convertView.findViewById(R.id.tvMemberRegId);
            holder.defVoucherId = (TextView)convertView.findViewById(R.id.tvDefVoucherId);
            holder.merchantImage = (TextView)convertView.findViewById(R.id.tvMerchantImgURL);   
            holder.pic = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }      

        // A null category throws here; only setCategory(null) can cause that, since the
        // constructor sets "". A code with no case leaves the text unchanged, which on a reused
        // row is the previous row's category.
        switch(s.getCategory()) {
	        case "BF":
	        	holder.category.setText("Breakfast & Brunch");
	        break;
	        case "BM":
	        	holder.category.setText("Beauty & Makeup");
	        break;
	        case "CT":
	        	holder.category.setText("City Tours");
	        break;
	        case "KG":
	        	holder.category.setText("Kebab & Grill");
	        break;
	        case "NA":
	        	holder.category.setText("Select Category");
	        break;
	        case "OT":
	        	holder.category.setText("Other");
	        break;
	        case "PB":
	        	holder.category.setText("Pub & Bar");
	        break;
	        case "RS":
	        	holder.category.setText("Cafe & Restaurants");
	        break;
	        case "SB":
	        	holder.category.setText("Steaks & Burgers");
	        break;
	        case "SP":
	        	holder.category.setText("Shopping");
	        break;
	        case "TB":
	        	holder.category.setText("Turkish Bath");
	        break;
	        case "TV":
	        	holder.category.setText("Tavern (Meyhane)");
	        break;
	        case "WT":
	        	holder.category.setText("Wi-Fi Rental");
	        break;
        }
        
        
        holder.name.setText(s.getLoyProgName());
        holder.discount.setText(s.getDiscAmount());        
        holder.compCode.setText(s.getCompCode());
        holder.memberRegId.setText(s.getMemRegId());
        holder.defVoucherId.setText(s.getDefVoucherId());
        holder.merchantImage.setText(s.getImageUrl()); 
        
        // Entries whose logo is not loaded yet show the launcher icon until loadImage notifies the
        // adapter.
        if (s.getImage() != null) { //Show image if there is one
			// Add the bitmap
        	holder.pic.setImageBitmap(s.getImage());
		} else {
			// Add a placeholder icon
			holder.pic.setImageResource(R.drawable.ic_launcher);
		}        
 
        return convertView;
    }
     
    /**
     * Filters are made once and reused. Any mode other than "category" or "state" returns null.
     */
    public Filter getFilter(String filterMode) {
    	Filter nwFilter = null;
    	
    	if(filterMode.equals("category")) {
    		if (categoryFilter == null) {
    			categoryFilter = new CategorytFilter();
    		}
    		
    		nwFilter = categoryFilter;
    	}
    	
    	else if(filterMode.equals("state")) {
    		if (stateFilter == null) {
    			stateFilter = new StatetFilter();
    		}
    		
    		nwFilter = stateFilter;
    	}
    		
    	return nwFilter;
    }

    /** The programs of the full list that match the search text, category and state in force. */
    private List<RegisteredPrograms> matching() {
    	List<RegisteredPrograms> matches = new ArrayList<RegisteredPrograms>();
    	for (RegisteredPrograms rpaLPL : originalItems) {
    		if (rpaLPL.getLoyProgName().toUpperCase().contains(searchKey.toUpperCase())
    				&& (categoryKey.equals("NA") || rpaLPL.getCategory().toUpperCase().equals(categoryKey.toUpperCase()))
    				&& (stateKey.equals("NA") || rpaLPL.getState().toUpperCase().equals(stateKey.toUpperCase())))
    			matches.add(rpaLPL);
    	}
    	return matches;
    }
    
    
    @Override
    public Filter getFilter() {
    if (planetFilter == null)
		planetFilter = new PlanetFilter();

    return planetFilter;
    }
    
    private class PlanetFilter extends Filter
    { 
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
		    FilterResults results = new FilterResults();
		    //We implement here the filter logic
		    if (originalItems == null || originalItems.size() == 0){
		    	originalItems = items;
		    }
		    searchKey = constraint == null ? "" : constraint.toString();
		    // A null or empty constraint restores the list of the category and state in force.
		    if (constraint == null || constraint.length() == 0) {
		 
		        // No filter of its own: the list of the other filters in force
			
			results.values = matching();
			results.count = ((List<?>) results.values).size();
			
		    }
		    else {
			// We perform filtering operation
			List<RegisteredPrograms> filteredList = new ArrayList<RegisteredPrograms>();
	 
			// Case-insensitive substring match on the program name, over the full list narrowed by
			// the category and state in force.
			for (RegisteredPrograms rpaLPL: matching()) {
			    if (rpaLPL.getLoyProgName().toUpperCase().contains(constraint.toString().toUpperCase()))
				filteredList.add(rpaLPL);
			}
	 
			results.values = filteredList;
			results.count = filteredList.size();
		 
		    }
		    return results;
		}
	 
		@SuppressWarnings("unchecked")
		@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread. The cast holds because performFiltering always stores a
			// List<RegisteredPrograms>.
			items = (List<RegisteredPrograms>) results.values;
			notifyDataSetChanged();
		}
    }
    
    private class CategorytFilter extends Filter
    { 
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
		    FilterResults results = new FilterResults();
		    //We implement here the filter logic
		    if (originalItems == null || originalItems.size() == 0){
		    	originalItems = items;
		    }
   
		    categoryKey = constraint.toString();
		    // "NA" (shown as "Select Category") means no category filter. Other codes match
		    // exactly, ignoring case.
		    if (constraint.equals("NA")) {
		 
		        // No filter of its own: the list of the other filters in force
			
			results.values = matching();
			results.count = ((List<?>) results.values).size();
			
		    }
		    else {
			// We perform filtering operation
			List<RegisteredPrograms> filteredList = new ArrayList<RegisteredPrograms>();
	 
			for (RegisteredPrograms rpaLPL: matching()) {
			    if (rpaLPL.getCategory().toUpperCase().equals(constraint.toString().toUpperCase()))
				filteredList.add(rpaLPL);
			}
	 
			results.values = filteredList;
			results.count = filteredList.size();
		 
		    }
		    return results;
		}
	 
		@SuppressWarnings("unchecked")
		@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
			items = (List<RegisteredPrograms>) results.values;
			notifyDataSetChanged();
		}
    }
    
    private class StatetFilter extends Filter
    { 
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
		    FilterResults results = new FilterResults();
		    //We implement here the filter logic
		    if (originalItems == null || originalItems.size() == 0){
		    	originalItems = items;
		    }
    
   
		    stateKey = constraint.toString();
		    // "NA" means no state filter. Other values must equal the state exactly, ignoring
		    // case.
		    if (constraint.equals("NA")) {
		 
		        // No filter of its own: the list of the other filters in force
			
			results.values = matching();
			results.count = ((List<?>) results.values).size();
			
		    }
		    else {
			// We perform filtering operation
			List<RegisteredPrograms> filteredList = new ArrayList<RegisteredPrograms>();
	 
			for (RegisteredPrograms rpaLPL: matching()) {
			    if (rpaLPL.getState().toUpperCase().equals(constraint.toString().toUpperCase()))
				filteredList.add(rpaLPL);
			}
	 
			results.values = filteredList;
			results.count = filteredList.size();
		 
		    }
		    return results;
		}
	 
		@SuppressWarnings("unchecked")
		@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
			items = (List<RegisteredPrograms>) results.values;
			notifyDataSetChanged();
		}
    }
}
