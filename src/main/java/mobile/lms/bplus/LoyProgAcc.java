/*
 * Shows four swipeable pages in a ViewPager under a custom action bar, with one image above the
 * pages that changes to match the current page. Every time the activity is created it sets each
 * tab's refresh flag in LOYPROG_REFRESH to "YES" before the adapter is built. It opens on the
 * second page when "newCpnEntered" is "YES". A page-change listener then swaps the icon for each
 * of the four positions. The action bar tab callbacks do nothing, and both top-right images close
 * the activity.
 */
package mobile.lms.bplus;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import mobile.lms.bplus.adapter.TabsPagerAdapter;
import mobile.lms.bplus.istclub.R;

public class LoyProgAcc extends FragmentActivity implements ActionBar.TabListener, View.OnClickListener{
	
	  private ViewPager viewPager;
	  private TabsPagerAdapter mAdapter;
	  /**
	   * A single ImageView whose bitmap is replaced to show which page is selected, rather than
	   * one icon per tab.
	   */
	  ImageView ivTabIcons;
	  ImageView ivBplusIconSA;
	  ImageView ivGeriBtnSA;
	  SharedPreferences spRefreshAL;
	

	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_loy_prog_acc);
	    
	    ///// Set refresh flag value to true for every tab ////
	    spRefreshAL = getSharedPreferences("LOYPROG_REFRESH", MODE_PRIVATE);
	    // The flags are written and committed before the adapter is created, so they are already
	    // "YES" when the pages are built.
	    SharedPreferences.Editor editor = spRefreshAL.edit();
		editor.putString("refreshSumTab", "YES");
		editor.putString("refreshActTab", "YES"); 
		editor.putString("refreshPromoTab", "YES");
		editor.putString("refreshInfoTab", "YES");
		editor.commit();
	    //////////////////////////////////////////////////
		
		
		///// Group of codes regarding Custom Action Bar ////
		ActionBar actionBar = getActionBar();
		
		// Title, logo, home and up are all disabled so that only the inflated custom view fills
		// the bar.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		
		actionBar.setDisplayShowCustomEnabled(true);
		
		actionBar.setDisplayShowHomeEnabled(false);
		
		// MATCH_PARENT in both directions makes the custom view span the whole action bar.
		ActionBar.LayoutParams lp1 = new ActionBar.LayoutParams(
				   ActionBar.LayoutParams.MATCH_PARENT,
				   ActionBar.LayoutParams.MATCH_PARENT);
		
		// Inflated with no parent; the layout parameters are supplied through setCustomView
		// instead.
		View customNav = LayoutInflater.from(this).inflate(R.layout.sub_acc_action_bar, null);
		
		actionBar.setCustomView(customNav, lp1);
		//////////////////////////////////////////////////
		
		
		///// Initialize Icon for Tabs ////
		ivTabIcons = (ImageView) findViewById(R.id.ivTabIcons); 
		//////////////////////////////////////////////////
		
		
		
		///// Initialize Bplus Icon and Geri Button on Top Right ////
		ivBplusIconSA = (ImageView) findViewById(R.id.ivBplusIconSA);
		// Both top-right images are routed to onClick, where each of them simply finishes.
		ivBplusIconSA.setOnClickListener(this);  
		
		ivGeriBtnSA = (ImageView) findViewById(R.id.ivGeriBtnSA);
		ivGeriBtnSA.setOnClickListener(this);  
		//////////////////////////////////////////////////
		
		
		
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		
	    // Standard mode shows no action bar tabs, so the TabListener methods never fire here and
	    // paging is done only by swiping.
	    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	    
	    mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
	    viewPager.setAdapter(mAdapter);
	    // The listener is attached only further down, so this setCurrentItem triggers no
	    // onPageSelected and the second icon must be set by hand. The flag is not cleared here, so
	    // it stays "YES" for later launches.
	    if(spRefreshAL.contains("newCpnEntered"))
	    {
	    	if(spRefreshAL.getString("newCpnEntered", "30").equals("YES"))
	    	{
	    		viewPager.setCurrentItem(1);
	    		Bitmap secondSlideIcon = BitmapFactory.decodeResource(getResources(), R.drawable.tabiconlari2); // Set Icon for Second Slide
	    		ivTabIcons.setImageBitmap(secondSlideIcon);
	    	}
	    	
	    }
	    
	    
	    // Positions 0 to 3 each map to their own drawable. Any other position leaves the current
	    // icon unchanged.
	    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	        @Override
	        public void onPageSelected(int position) {
	           
	            
	        	switch(position)
	        	 {
	        	 
	        	 case 0: 
	        		 // post queues the change on the view's UI thread message queue. The bitmap is
	        		 // decoded again on every selection.
	        		 ivTabIcons.post(new Runnable() {
			    		   @Override
			    		   public void run() {

			    			   Bitmap firstSlideIcon = BitmapFactory.decodeResource(getResources(), R.drawable.tabiconlari); // Set Icon for First Slide
			    			   ivTabIcons.setImageBitmap(firstSlideIcon);
			    		   }
			    		});
	    		 
	    		 break;
	    		 
	        	 case 1: 
	        		 ivTabIcons.post(new Runnable() {
			    		   @Override
			    		   public void run() {

			    			   Bitmap secondSlideIcon = BitmapFactory.decodeResource(getResources(), R.drawable.tabiconlari2); // Set Icon for Second Slide
			    			   ivTabIcons.setImageBitmap(secondSlideIcon);
			    		   }
			    		});
	    		 
	    		 break;
	    		 
	    		 
	        	 case 2: 
	        		 
	        		 ivTabIcons.post(new Runnable() {
			    		   @Override
			    		   public void run() {

			    			   Bitmap thirdSlideIcon = BitmapFactory.decodeResource(getResources(), R.drawable.tabiconlari3); // Set Icon for Third Slide
			    			   ivTabIcons.setImageBitmap(thirdSlideIcon);
			    		   }
			    		});
	        		 
	        		 break;
	        		 
	        	 case 3: 
	        		 
	        		 ivTabIcons.post(new Runnable() {
			    		   @Override
			    		   public void run() {

			    			   Bitmap fourthSlideIcon = BitmapFactory.decodeResource(getResources(), R.drawable.tabiconlari4); // Set Icon for Fourth Slide
			    			   ivTabIcons.setImageBitmap(fourthSlideIcon);
			    		   }
			    		});
	        		 
	        		 break;
	        	 }
	        	
	        }
	 
	        @Override
	        public void onPageScrolled(int arg0, float arg1, int arg2) {
	 
	        }
	 
	        @Override
	        public void onPageScrollStateChanged(int arg0) {
	 
	        }
	    });
	    
	    

	 
	  }

	/**
	 * The tab callbacks are left empty; they exist only to satisfy ActionBar.TabListener.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	
	@Override
	public void onTabSelected(android.app.ActionBar.Tab tab,
			android.app.FragmentTransaction ft) {
		
		
	}

	@Override
	public void onTabUnselected(android.app.ActionBar.Tab tab,
			android.app.FragmentTransaction ft) {
		
	}

	
	/**
	 * Both handled ids just finish, which returns to whatever activity is below this one in the
	 * back stack.
	 */
	public void onClick(View v) {

		switch(v.getId())
		{
		
		case R.id.ivBplusIconSA:
			finish();
			break;
			
		case R.id.ivGeriBtnSA:
			finish();
			break;
			
		}
	}
	
}
