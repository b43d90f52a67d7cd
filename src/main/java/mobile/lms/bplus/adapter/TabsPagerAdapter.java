package mobile.lms.bplus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mobile.lms.bplus.ActivitiesTab;
import mobile.lms.bplus.LoyProgInfoTab;
import mobile.lms.bplus.PromotionsTab;
import mobile.lms.bplus.SumFragment;

/**
 * The four swipe tabs of a loyalty program account: summary, activities, promotions and program
 * info, in the order of LoyProgAcc's tab icons.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new SumFragment();
		case 1:
			return new ActivitiesTab();
		case 2:
			return new PromotionsTab();
		case 3:
			return new LoyProgInfoTab();
		}
		return null;
	}

	@Override
	public int getCount() {
		return 4;
	}
}
