package mobile.lms.bplus.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import mobile.lms.bplus.istclub.R;

/**
 * Shows each string of a picker dialog in the title view of the given row layout.
 */
public class ComponentAdapter extends ArrayAdapter<String> {

	public ComponentAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, R.id.title, objects);
	}
}
