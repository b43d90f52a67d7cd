/*
 * Builds a fragment activity whose action bar is replaced by a custom inflated bar holding four
 * toggle buttons and a logo, all routing clicks to this class's onClick, which takes no action
 * here; back presses send the task to the background.
 */
package mobile.lms.bplus;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import mobile.lms.bplus.istclub.R;

public class Base_Platform extends FragmentActivity implements View.OnClickListener {

	public ToggleButton anamenu,profile,info,arama;
	
	ImageView ivLogo;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base__platform);
		
		ActionBar ab = getActionBar();		
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		
		ActionBar.LayoutParams lp1 = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		// The null root means the bar takes its size from lp1 when attached below.
		View view = LayoutInflater.from(this).inflate(R.layout.main_action_bar, null);
		ab.setCustomView(view, lp1);
		// These lookups must follow setCustomView, since the toggles live in the custom bar and
		// are only findable once it is attached.
		anamenu = (ToggleButton)findViewById(R.id.tbAnamenu);
		anamenu.setOnClickListener(this);
		profile = (ToggleButton)findViewById(R.id.tbProfile);
		profile.setOnClickListener(this);
		info = (ToggleButton)findViewById(R.id.tbInfo);
		info.setOnClickListener(this);
		arama = (ToggleButton)findViewById(R.id.tbArama);
		arama.setOnClickListener(this);
		ivLogo = (ImageView)findViewById(R.id.ivLogo);
		ivLogo.setOnClickListener(this);
	
	}
	@Override
	public void onClick(View v) {
	}
	@Override
	public void onBackPressed() {
		
		// Overrides the default finishing so the activity stays alive while its task is hidden.
		moveTaskToBack(true);		
		
		
	}
	
	
}
