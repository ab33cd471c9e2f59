/*
 * Holds the home screen's bottom sheet views, which the constructor looks up once, and fills the
 * sheet in showOptions by adding the ride options fragment and a three-page pager. Other screens
 * read the summary-row views and the options fragment through the getters.
 * getRequestRideOptionsFragment returns null until showOptions has run, so the vehicle tabs and
 * the payment fallback need that order. setVehiclesCount sets the collapsed height from the number
 * of vehicles.
 */
package product.clicklabs.jugnoo.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import product.clicklabs.jugnoo.home.fragments.RequestRideOptionsFragment;
import product.clicklabs.jugnoo.home.fragments.SlidingBottomCashFragment;
import product.clicklabs.jugnoo.home.fragments.SlidingBottomFareFragment;
import product.clicklabs.jugnoo.home.fragments.SlidingBottomOffersFragment;
import production.green.rider.R;

/**
 * The home screen's bottom sheet: the ride options on top, a summary row (payment mode, fare
 * factor, base fare) and a pager with the payment modes (page 0), fare (page 1) and offers (page 2).
 */
public class SlidingBottomPanel {

    private final HomeActivity activity;
    private final SlidingUpPanelLayout slidingUpPanelLayout;
    private final ViewPager viewPager;
    private final View fareFactorView;
    private final TextView minFareText, paymentModeText;
    private final ImageView paymentModeImage;
    /**
     * Set only in showOptions; each call makes a new fragment and replaces the one shown.
     */
    private RequestRideOptionsFragment requestRideOptionsFragment;

    /**
     * Looks up views by id in the activity's current layout, so the activity must have set its
     * content view before this runs.
     */
    public SlidingBottomPanel(HomeActivity activity) {
        this.activity = activity;
        slidingUpPanelLayout = activity.findViewById(R.id.slidingLayout);
        viewPager = activity.findViewById(R.id.viewPagerSlidingBottom);
        fareFactorView = activity.findViewById(R.id.textViewFareFactor);
        minFareText = activity.findViewById(R.id.textViewMinFarePanel);
        paymentModeText = activity.findViewById(R.id.textViewPaymentModePanel);
        paymentModeImage = activity.findViewById(R.id.imageViewPaymentModePanel);
    }

    /** Puts the ride options and the three pages in place, once the rider's data is there. */
    public void showOptions() {
        requestRideOptionsFragment = new RequestRideOptionsFragment();
        // commitNow attaches the fragment before this method returns, so the getter already gives
        // an added fragment when the pager's pages are built.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayoutRideOptions, requestRideOptionsFragment).commitNow();
        // A limit of 2 with 3 pages keeps every page alive whichever one is current; for example,
        // from page 0 both pages 1 and 2 stay created.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new PagerAdapter(activity.getSupportFragmentManager()));
    }

    public SlidingUpPanelLayout getSlidingUpPanelLayout() {
        return slidingUpPanelLayout;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public View getFareFactorView() {
        return fareFactorView;
    }

    public TextView getMinFareText() {
        return minFareText;
    }

    public TextView getPaymentModeText() {
        return paymentModeText;
    }

    public ImageView getPaymentModeImage() {
        return paymentModeImage;
    }

    public RequestRideOptionsFragment getRequestRideOptionsFragment() {
        return requestRideOptionsFragment;
    }

    /** With one vehicle or none the ride options have no row of details, so the panel is lower. */
    public void setVehiclesCount(int vehiclesCount) {
        // Example: 2 vehicles pick panel_height_vehicles, while 1 or 0 pick panel_height_vehicle.
        slidingUpPanelLayout.setPanelHeight(activity.getResources().getDimensionPixelSize(vehiclesCount > 1
                ? R.dimen.panel_height_vehicles : R.dimen.panel_height_vehicle));
    }

    private static class PagerAdapter extends FragmentPagerAdapter {

        PagerAdapter(FragmentManager fm) {
            // Only the page on screen is moved to resumed; the other pages stop at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only for a position with no fragment yet; any position other than 0 or 1
            // gives the offers page.
            if (position == 0) {
                return new SlidingBottomCashFragment();
            } else if (position == 1) {
                return new SlidingBottomFareFragment();
            }
            return new SlidingBottomOffersFragment();
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
