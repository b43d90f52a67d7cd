/*
 * Displays the static points transfer layout, with no data loading or click handling.
 */
package mobile.lms.bplus;

import android.app.Activity;
import android.os.Bundle;

import mobile.lms.bplus.istclub.R;

public class PointsTransfer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_transfer);
	}

}
