/*
 * Shows the current fare rates in a sliding bottom panel: the per-distance and per-minute fares,
 * an optional threshold note and, when active, the priority tip multiplier. All values come from
 * Data.autoData's fare structure. onCreateView finds the views and fills them once through
 * updateFareDetails, which the host can call again to refresh them. Tapping the fare estimate
 * label asks HomeActivity to open the fare estimate and logs an analytics event.
 */
package product.clicklabs.jugnoo.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mimevo.analytics.GAAction;
import com.mimevo.analytics.GACategory;
import com.mimevo.analytics.GAUtils;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Utils;

import production.green.rider.R;

public class SlidingBottomFareFragment extends Fragment implements GAAction, GACategory {

    private View rootView;
    private HomeActivity homeActivity;
    private LinearLayout rootLayout;
    private RelativeLayout priorityTipLayout;
    private TextView priorityTipValue;

    private TextView kmLabel, kmValue, minValue, fareEstimateLabel, thresholdLabel;


    /**
     * Writes straight into the view fields, so it has an effect only after onCreateView has found
     * them. Any exception, such as a missing fare structure, is logged and leaves the remaining
     * views as they were.
     */
    public void updateFareDetails() {
        try {
            kmValue.setText(Utils.formatCurrencyAmount(Data.autoData.getFareStructure().getCurrency(), Data.autoData.getFareStructure().farePerKm, false));
            minValue.setText(Utils.formatCurrencyAmount(Data.autoData.getFareStructure().getCurrency(), Data.autoData.getFareStructure().farePerMin, false));

            // Despite its name, kmLabel shows per_format filled with the fare structure's distance
            // unit, so it follows that unit.
            kmLabel.setText(homeActivity.getString(R.string.per_format, Utils.formatDistanceUnit(Data.autoData.getFareStructure().getDistanceUnit())));
            // Hidden first so that a note from an earlier call disappears when getThresholdText
            // now returns no text.
            thresholdLabel.setVisibility(View.GONE);
            if (!"".equalsIgnoreCase(Data.autoData.getFareStructure().getThresholdText(homeActivity))) {
                thresholdLabel.setVisibility(View.VISIBLE);
                thresholdLabel.setText(Data.autoData.getFareStructure().getThresholdText(homeActivity));
            }

			// The tip row shows only when the multiplier is above 1 and the activity reports the
			// tip as visible. It then shows the multiplier followed by X.
			if(Data.autoData.getPriorityTipMultiplier() > 1 && homeActivity.isPriorityTipVisible()){
				priorityTipLayout.setVisibility(View.VISIBLE);
				priorityTipValue.setText(Data.autoData.getPriorityTipMultiplier()+"X");
			} else {
				priorityTipLayout.setVisibility(View.GONE);
			}

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sliding_bottom_fare, container, false);
        homeActivity = (HomeActivity) getActivity();

        rootLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutRoot);

        try {
            if (rootLayout != null)
                new ASSL(getActivity(), rootLayout, 1134, 720, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        priorityTipLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPriorityTip);
		priorityTipValue = (TextView) rootView.findViewById(R.id.textViewPriorityTipValue); priorityTipValue.setTypeface(Fonts.regularFont(homeActivity));
        kmLabel = (TextView) rootView.findViewById(R.id.textViewKM); kmLabel.setTypeface(Fonts.regularFont(homeActivity));
        ((TextView)rootView.findViewById(R.id.textViewMin)).setTypeface(Fonts.regularFont(homeActivity));
        kmValue = (TextView) rootView.findViewById(R.id.textViewKMValue); kmValue.setTypeface(Fonts.regularFont(homeActivity));
        minValue = (TextView) rootView.findViewById(R.id.textViewMinValue); minValue.setTypeface(Fonts.regularFont(homeActivity));
        fareEstimateLabel = (TextView) rootView.findViewById(R.id.textViewFareEstimage); fareEstimateLabel.setTypeface(Fonts.regularFont(homeActivity));
        thresholdLabel = (TextView) rootView.findViewById(R.id.textViewThreshold); thresholdLabel.setTypeface(Fonts.regularFont(homeActivity));

        // Runs after every view above is found, since updateFareDetails writes into them.
        updateFareDetails();

        fareEstimateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the estimate is left to HomeActivity; this fragment only logs the tap.
                homeActivity.openFareEstimate();
                GAUtils.event("Rides ", "Home ", "Fare Estimate Clicked ");
            }
        });
        return rootView;
    }

}
