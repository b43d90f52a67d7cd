/*
 * Backs a list of category labels, showing each label in the title view and the matching
 * two-letter code in tvCategoryCode of the same row. Code that reads a row can therefore take the
 * code from that view. The views are looked up on every call rather than cached in a holder.
 */
package mobile.lms.bplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mobile.lms.bplus.istclub.R;

public class StateCategoryAdapter extends ArrayAdapter<String> {

	public StateCategoryAdapter(Context context, int textViewResourceId,
            List<String> objects) {
		// getItem reads the list passed here by position.
		super(context, textViewResourceId, objects);
	}


	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		// The component layout is inflated only when there is no view to reuse.
		if(v == null) {
		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(
			    Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.component, null);
		}
		
        // Get the data item for this position
        String stateCategory = getItem(position);
        TextView title = (TextView)v.findViewById(R.id.title);
        TextView tvCategoryCode = (TextView) v.findViewById(R.id.tvCategoryCode);
        
        title.setText(stateCategory);
        
        // Labels must match these cases exactly, including case, spacing and punctuation. "Select
        // Category" maps to "NA", and a new category label needs its own case here to get a code.
        switch(stateCategory) {
        
        case "Select Category" : 
        	tvCategoryCode.setText("NA");
        	break;
        	
        case "Breakfast & Brunch" :
        	tvCategoryCode.setText("BF");
        	break;
        	
        case "Cafe & Restaurants" :
        	tvCategoryCode.setText("RS");
        	break;
        	
        case "Pub & Bar" :
        	tvCategoryCode.setText("PB");
        	break;
        	
        case "Tavern (Meyhane)" :
        	tvCategoryCode.setText("TV");
        	break;
        
        case "Shopping" :
        	tvCategoryCode.setText("SP");
        	break;
        	
        case "Kebab & Grill" :
        	tvCategoryCode.setText("KG");
        	break;
        	
        case "City Tours" :
        	tvCategoryCode.setText("CT");
        	break;
        	
        case "Steaks & Burgers" :
        	tvCategoryCode.setText("SB");
        	break;
        	
        case "Turkish Bath" :
        	tvCategoryCode.setText("TB");
        	break;
        
        case "Beauty & Makeup" :
        	tvCategoryCode.setText("BM");
        	break;
        	
        case "Wi-Fi Rental" :
        	tvCategoryCode.setText("WT");
        	break;
        	
        case "Other" :
        	tvCategoryCode.setText("OT");
        	break;
        }
        
        
        
        // Return the completed view to render on screen
        return v;
    }
}
