/*
 * Checks two horizontal vehicle-tab adapters, one fed with checkout vehicles and one with feed
 * vehicles, by binding each to a RecyclerView placed in a running FreshActivity, tapping rows and
 * reading which tab names are drawn in the theme colour. Each adapter's callback records what it
 * reports, so every test can compare the visible selection with the sequence of choices the
 * listener heard. Before any tap or read, the list is measured and laid out again, so view holders
 * exist for every position.
 */
package com.mimevo.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.feed.VehicleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import production.green.rider.R;

import static org.junit.Assert.assertEquals;

/**
 * The vehicle tabs of the checkout (menus) and of the feed keep exactly one tab selected
 * and tell their listener which one was chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleTypeAdapterTest {

    /**
     * Three vehicles, of which only Bike carries is_default, so the same JSON serves both
     * adapters' model classes.
     */
    private static final String VEHICLES = "[{\"vehicle_type\":1,\"name\":\"Bike\",\"is_default\":1,\"images\":{}},"
            + "{\"vehicle_type\":2,\"name\":\"Car\",\"images\":{}},{\"vehicle_type\":3,\"name\":\"Van\",\"images\":{}}]";

    private FreshActivity activity;
    private RecyclerView recyclerView;
    /**
     * Vehicle types the checkout adapter's listener reported, in tap order.
     */
    private final List<Integer> chosen = new ArrayList<>();

    @Before
    public void setUp() {
        // The list is attached to the activity's content view, so clicks and layout behave as they
        // do on screen.
        activity = Robolectric.buildActivity(FreshActivity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(recyclerView);
    }

    @Test
    public void menusTabsKeepOneSelected() {
        List<UserCheckoutResponse.VehiclesList> vehicles = new Gson().fromJson(VEHICLES,
                new TypeToken<List<UserCheckoutResponse.VehiclesList>>() {}.getType());
        // The third argument, 0, marks Bike as selected from the start; each tap adds the tapped
        // vehicle's type, so Van then Car gives [3, 2].
        recyclerView.setAdapter(new VehicleTypeAdapterMenus(activity, vehicles, 0,
                (vehicle, position) -> chosen.add(vehicle.getVehicleType())));

        assertEquals("Bike", selectedTabs());
        tap(2);
        assertEquals("Van", selectedTabs());
        tap(1);
        assertEquals("Car", selectedTabs());
        assertEquals(List.of(3, 2), chosen);
    }

    @Test
    public void feedTabsKeepOneSelected() {
        // The feed adapter gets the same JSON as its own model list.
        List<VehicleInfo> vehicles = new Gson().fromJson(VEHICLES, new TypeToken<List<VehicleInfo>>() {}.getType());
        List<String> names = new ArrayList<>();
        // The third argument here is -1, so no tab starts selected, which is why the first read is
        // empty.
        recyclerView.setAdapter(new VehicleTypeAdapterFeed(activity, vehicles, -1,
                (vehicle, position) -> names.add(vehicle.getName() + "@" + position)));

        assertEquals("", selectedTabs());
        // A second tap on the tab already chosen is still reported, which is why "Car@1" appears
        // twice in the expected list.
        tap(1);
        tap(1);
        assertEquals("Car", selectedTabs());
        tap(0);
        assertEquals("Bike", selectedTabs());
        assertEquals(List.of("Car@1", "Car@1", "Bike@0"), names);
    }

    private void tap(int position) {
        layout();
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the layout call
        // comes first.
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The names of the tabs drawn as selected (theme-coloured name), joined with ",". */
    private String selectedTabs() {
        layout();
        StringBuilder selected = new StringBuilder();
        int themeColor = ContextCompat.getColor(activity, R.color.theme_color);
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            TextView name = recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textViewVehicleName);
            // A tab counts as selected when its name text uses the theme colour.
            if (name.getCurrentTextColor() == themeColor) {
                selected.append(selected.length() == 0 ? "" : ",").append(name.getText());
            }
        }
        return selected.toString();
    }

    private void layout() {
        // A fixed 2000 by 300 box is wide enough for all three tabs, so every position gets a view
        // holder.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 2000, 300);
    }
}
