/*
 * Replaces the action bar's title, logo and home with the full-size custom view from
 * base_action_bar, and keeps that view's title text for subclasses. The back image sends its
 * clicks to this activity's onClick, which is empty here. A subclass therefore decides what back
 * does by overriding onClick and matching ivGeriBtn, as LoyProgReg does.
 */
package mobile.lms.bplus;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobile.lms.bplus.istclub.R;

/**
 * Base for screens with the title action bar: a title and a back image, the back image routed to
 * onClick, which does nothing here.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Set only in onCreate, so a subclass may set the title only after calling super.onCreate.
	 */
	protected TextView tvActBarTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar ab = getActionBar();
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayHomeAsUpEnabled(false);
		// Only the custom view is shown; the title, logo, home and up parts are all turned off
		// above.
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowHomeEnabled(false);

		ActionBar.LayoutParams lp1 = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		// Inflated without a parent; the layout params passed to setCustomView size it instead.
		View view = LayoutInflater.from(this).inflate(R.layout.base_action_bar, null);
		ab.setCustomView(view, lp1);
		tvActBarTitle = (TextView) view.findViewById(R.id.tvActBarTitle);
		ImageView ivGeriBtn = (ImageView) view.findViewById(R.id.ivGeriBtn);
		// The listener is this activity, so a subclass's onClick override receives the back
		// clicks.
		ivGeriBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}
}
