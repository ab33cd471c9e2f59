/*
 * Exercises PermissionCommon on a plain AppCompatActivity under Robolectric, with a listener that
 * records each callback as a string in calls. Tests grant permissions and set rationale flags on
 * the shadows, then call requestPermissions. They read what reached the system from the shadow's
 * last permission request and feed results back through onRequestPermissionsResult. Together they
 * pin when the helper asks at once and when a snackbar or contacts alert comes first. They also
 * pin which request code the listener hears, and when a denial offers a grant snackbar that opens
 * the app's settings.
 */
package product.clicklabs.jugnoo.permission;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import production.green.rider.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionCommonTest {

    /**
     * The caller's request code; the listener must report this one, whatever code the helper sent
     * to the system.
     */
    private static final int CODE = 42;
    /**
     * A single denied result, for a one-permission request.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};
    private static final String CAMERA = Manifest.permission.CAMERA;

    private AppCompatActivity activity;
    /**
     * Callbacks in arrival order: granted with its code, denied with its code and never-ask flag,
     * or rationale with its code.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Returned from every permissionDenied call; no test changes it, so it stays true.
     */
    private boolean showGrantSnackbar = true;

    private final PermissionCommon.PermissionListener listener = new PermissionCommon.PermissionListener() {
        @Override public void permissionGranted(int requestCode) { calls.add("granted " + requestCode); }
        @Override public boolean permissionDenied(int requestCode, boolean doNotAskAgain) {
            calls.add("denied " + requestCode + " " + doNotAskAgain);
            return showGrantSnackbar;
        }
        @Override public void onRationalRequestIntercepted(int requestCode) { calls.add("rationale " + requestCode); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private PermissionCommon helper() {
        // A new helper on each call, wired to the recording listener.
        return new PermissionCommon(activity).setPermissionListener(listener);
    }

    private ShadowActivity.PermissionsRequest lastRequest() {
        // Null while nothing has been requested from the system.
        return shadowOf(activity).getLastRequestedPermission();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestFromActivityReportsGrantWithCallersCode() {
        PermissionCommon helper = helper();
        // Location is already granted, so only camera reaches the system.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        helper.requestPermissions(CODE, Manifest.permission.ACCESS_FINE_LOCATION, CAMERA);

        assertArrayEquals(new String[]{CAMERA}, lastRequest().requestedPermissions);
        // The result is fed back with the code the helper itself sent, yet the listener hears
        // CODE.
        helper.onRequestPermissionsResult(lastRequest().requestCode, new String[]{CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("granted " + CODE), calls);
    }

    @Test
    public void everythingGrantedAnswersAtOnceWithoutPrompt() {
        // With everything already granted, the listener is called within the request and the
        // system is never asked.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        helper().requestPermissions(CODE, CAMERA);
        assertEquals(List.of("granted " + CODE), calls);
        assertNull(lastRequest());
    }

    @Test
    public void rationaleShowsSnackbarWhoseOkRequestsThatPermission() {
        // With a rationale due, the helper shows a snackbar first and asks for nothing until its
        // action is tapped.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        helper().requestPermissions(CODE, CAMERA);
        idle();

        TextView text = activity.findViewById(R.id.snackbar_text);
        // The snackbar text fills the camera rationale format with the app name.
        assertEquals(activity.getString(R.string.need_permission_camera_format, activity.getString(R.string.app_name)),
                text.getText().toString());
        assertNull(lastRequest());
        activity.findViewById(R.id.snackbar_action).performClick();
        assertArrayEquals(new String[]{CAMERA}, lastRequest().requestedPermissions);
    }

    @Test
    public void grantAfterRationaleAsksTheCallersOtherPermissions() {
        String location = Manifest.permission.ACCESS_FINE_LOCATION;
        // Only camera has a rationale due, so the snackbar's action asks for camera alone.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionCommon helper = helper();
        helper.requestPermissions(CODE, CAMERA, location);
        idle();
        activity.findViewById(R.id.snackbar_action).performClick();
        assertArrayEquals(new String[]{CAMERA}, lastRequest().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        helper.onRequestPermissionsResult(lastRequest().requestCode, new String[]{CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The camera grant is not reported yet; instead the helper goes on to ask for location,
        // the caller's remaining permission.
        assertTrue(calls.isEmpty());
        assertArrayEquals(new String[]{location}, lastRequest().requestedPermissions);
    }

    @Test
    public void rationaleInThrowModeGoesToListenerAndRequestsNothing() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // In this mode, the rationale goes to the listener instead of a snackbar, and no request
        // is made.
        helper().requestPermissionsWithMode(CODE, PermissionCommon.REQUEST_MODE_THROW_RATIONAL_DIALOG, CAMERA);
        assertEquals(List.of("rationale " + CODE), calls);
        assertNull(lastRequest());
    }

    @Test
    public void contactsAreAskedForOnlyAfterTheAlert() {
        // Contacts get an alert with the contacts rationale before any request, even though no
        // rationale flag is set.
        helper().requestPermissions(CODE, Manifest.permission.READ_CONTACTS);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.perm_contacts_rational), shadowOf(alert).getMessage().toString());
        assertNull(lastRequest());

        // The positive button leads to the request, which shows up only after idling.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, lastRequest().requestedPermissions);
    }

    @Test
    public void neverAskAgainShowsGrantSnackbarThatOpensSettings() {
        PermissionCommon helper = helper();
        helper.requestPermissions(CODE, CAMERA);
        // The rationale flag is left false, so the denial counts as never ask again: the listener
        // gets true and the grant snackbar appears.
        helper.onRequestPermissionsResult(lastRequest().requestCode, new String[]{CAMERA}, DENIED);
        idle();

        assertEquals(List.of("denied " + CODE + " true"), calls);
        TextView action = activity.findViewById(R.id.snackbar_action);
        assertEquals(activity.getString(R.string.grant), action.getText().toString());
        action.performClick();
        // The grant action starts the app details settings screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void plainDenialWithRationaleLeftIsReportedWithoutSnackbar() {
        PermissionCommon helper = helper();
        helper.requestPermissions(CODE, CAMERA);
        // The flag is set after the request but before the result; set any earlier, the rationale
        // snackbar would have come first, as in the rationale test. At result time, it turns the
        // denial into a plain one, reported with false.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        helper.onRequestPermissionsResult(lastRequest().requestCode, new String[]{CAMERA}, DENIED);
        idle();

        assertEquals(List.of("denied " + CODE + " false"), calls);
        // After this denial, no snackbar view exists at all.
        assertNull(activity.findViewById(R.id.snackbar_action));
    }

    @Test
    public void requestFromFragmentGoesThroughTheFragment() {
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so it can make its request right away.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        new PermissionCommon(fragment).setPermissionListener(listener).requestPermissions(CODE, CAMERA);
        idle();
        // A request made through the fragment still lands on the host activity's shadow; no
        // callback follows, since no result is fed back.
        assertArrayEquals(new String[]{CAMERA}, lastRequest().requestedPermissions);
        assertTrue(calls.isEmpty());
    }
}
