package product.clicklabs.jugnoo.home;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.robolectric.Robolectric;

import product.clicklabs.jugnoo.Data;
import production.green.rider.R;
import production.green.rider.ServerFixture;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the home screen tests: the server stand-in, fresh rider data, and HomeActivity
 * started and idled until the rider's data is shown.
 */
public abstract class HomeFixture extends ServerFixture {

    @Before
    public void clearData() {
        Data.autoData = null;
        Data.userData = null;
        Data.latitude = 0;
        Data.longitude = 0;
    }

    static HomeActivity startHome() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (int i = 0; i < 300 && Data.autoData == null; i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bottom-sheet page at the pager position, as the code finds it. */
    static Fragment page(HomeActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:"
                + activity.getSlidingBottomPanel().getViewPager().getId() + ":" + position);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The ids of the container's rows, in order. */
    static String rowIds(View container) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) container).getChildCount(); i++) {
            ids.append(container.getResources().getResourceEntryName(((ViewGroup) container).getChildAt(i).getId())).append(' ');
        }
        return ids.toString().trim();
    }

    static boolean isSelected(View root, int radioId) {
        return shadowOf(((ImageView) root.findViewById(radioId)).getDrawable()).getCreatedFromResId() == R.drawable.ic_radio_button_selected;
    }
}
