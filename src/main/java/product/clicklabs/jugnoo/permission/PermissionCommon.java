/*
 * Wraps Android runtime permission requests for an Activity or a Fragment and reports the outcome
 * to a PermissionListener using the caller's own request code. A request goes through
 * requestPermissionsInternal, which drops permissions already held, may show a rationale snackbar
 * or hand the rationale case back to the listener, may show a contacts popup, and then asks the
 * system using private request code 8 or 9. The host has to pass its onRequestPermissionsResult
 * call on to this object, which then calls the listener, shows a retry dialog, or shows a snackbar
 * leading to the app settings screen. The fields permissions, requestCode and showRationaleDialog
 * are written when a request is made and read back when its result arrives.
 */
package product.clicklabs.jugnoo.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import production.green.rider.R;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.utils.DialogPopup;

public final class PermissionCommon {
    private PermissionListener listener;
    private Fragment fragment;
    private Activity activity;
    /**
     * Caller's full permission list, saved when a request is sent to the system. After a mixed
     * result it is replaced by the array the system returns, so a retry asks only for those
     * permissions.
     */
    private String[] permissions;
    /**
     * Caller's code, which is what the listener receives; the system itself only ever sees the
     * private codes 8 and 9.
     */
    private int requestCode;
    /**
     * Cached and reused, so repeated rationale messages change the text of one snackbar instead of
     * stacking new ones.
     */
    private Snackbar messageSnackbar;
    private Snackbar grantSnackbar;
    private String appName;
    private View rootView;
    /**
     * Rewritten on every requestPermissionsInternal call; both public wrappers pass false, so the
     * retry dialog only appears when a caller passes true directly.
     */
    private boolean showRationaleDialog;
    private HashMap<String,String> customMessages;

    /**
     * Interface with callback to get permission status
     */
    public interface PermissionListener {
        /**
         * Called when permission is granted
         */
        void permissionGranted(int requestCode);

        /**
         * Called when permission is denied
         * @param doNotAskAgain true when user checks the "Never ask again" checkbox
         * @return true if a SnackBar is to be shown
         */
        boolean permissionDenied(int requestCode, boolean doNotAskAgain);

        /**
         * Called when rationale request is intercepted
         */
        void onRationalRequestIntercepted(int requestCode);
    }

    /**
     * rootView is the activity's content frame and is the anchor for both snackbars.
     */
    public <Instance extends Activity> PermissionCommon(Instance activity) {
        this.activity = activity;
        rootView = this.activity.findViewById(android.R.id.content);
    }

    /**
     * getActivity() is dereferenced at once, so the fragment must already be attached when this
     * runs.
     */
    public <Instance extends Fragment> PermissionCommon(Instance fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        rootView = this.activity.findViewById(android.R.id.content);
    }

    public PermissionCommon setCustomMessages(HashMap<String,String> customMessages){
        this.customMessages = customMessages;
        return this;
    }

    /**
     * A custom message for the exact permission string wins; otherwise a built-in resource is
     * formatted with the app name, which is read once and then cached. For example, a map {CAMERA
     * -> "Need camera"} returns "Need camera" for CAMERA, and the camera format string for nothing
     * else. The contacts text takes no app name.
     */
    private String getPermissionMessage(String permission) {
        if(customMessages != null && customMessages.containsKey(permission)) {
            return customMessages.get(permission);
        }
        if(appName == null) {
            appName = activity.getString(R.string.app_name);
        }
        switch (permission) {
            case Manifest.permission.CAMERA:
                return activity.getString(production.green.rider.R.string.need_permission_camera_format, appName);
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return activity.getString(production.green.rider.R.string.need_permission_location_format, appName);
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return activity.getString(production.green.rider.R.string.need_permission_location_format, appName);
            case Manifest.permission.RECEIVE_SMS:
                return activity.getString(production.green.rider.R.string.need_permission_sms_format, appName);
            case Manifest.permission.READ_PHONE_STATE:
                return activity.getString(production.green.rider.R.string.need_permission_phone_state_format, appName);
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return activity.getString(production.green.rider.R.string.need_permission_storage_format, appName);
            case Manifest.permission.READ_CONTACTS:
                return activity.getString(production.green.rider.R.string.perm_contacts_rational);
            default:
                return activity.getString(production.green.rider.R.string.need_permission_format, appName);
        }
    }

    public PermissionCommon setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Builds the indefinite snackbar once, limits its text to five lines, and only swaps the text
     * on later calls; the caller adds the action and calls show().
     */
    private Snackbar showSnackbar(String message) {
        if (messageSnackbar == null) {
            messageSnackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE);
            messageSnackbar.setActionTextColor(ContextCompat.getColor(activity, production.green.rider.R.color.theme_color));
            ((TextView) messageSnackbar.getView().findViewById(production.green.rider.R.id.snackbar_text)).setMaxLines(5);
        }
        messageSnackbar.setText(message);
        return messageSnackbar;
    }

    /**
     * Asks the fragment when there is one, so the check matches whichever object sent the request.
     */
    private boolean shouldShowRationale(String permission) {
        if (fragment != null) {
            return fragment.shouldShowRequestPermissionRationale(permission);
        } else {
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
    }

    /**
     * Results with any other request code are ignored. Because the grants are counted, an empty
     * grantResults array gives 0 == 0 and is reported as granted.
     */
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQ_CODE_SHOW_RATIONAL_DIALOG) {
            int count = 0;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED)
                    count++;
            }

            if (grantResults.length == count) {
                if(listener != null) {
                    listener.permissionGranted(this.requestCode);
                }
            } else {
                // From here on, only the permissions of this system request are kept for a retry.
                this.permissions = permissions;

                String permission = this.permissions[0];
                // Denied permissions are checked in order. The first one whose rationale is no
                // longer offered ("never ask again") ends the loop with a settings snackbar.
                // Otherwise the last denied permission that still offers a rationale is the one
                // the dialog describes. Example: [CAMERA denied with rationale, SMS denied with
                // never-ask] reports doNotAskAgain=true for SMS and shows no dialog.
                for (String aPermission : permissions) {
                    if(!isPermissionGranted(aPermission, activity)) {
                        if (shouldShowRationale(aPermission)) {
                            permission = aPermission;
                        } else {
                            if(listener != null) {
                                String message = activity.getString(production.green.rider.R.string.you_have_disabled_permission_format, getPermissionLabel(aPermission));
                                // The listener decides through its return value whether the
                                // settings snackbar appears.
                                if(listener.permissionDenied(this.requestCode, true)){
                                    showGrantSnackbar(message);
                                }
                            } else {
                                String message = activity.getString(production.green.rider.R.string.you_have_disabled_permission_format, getPermissionLabel(aPermission));
                                showGrantSnackbar(message);
                            }
                            return;
                        }
                    }

                }
                if(showRationaleDialog) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder
                            .setMessage(getPermissionMessage(permission) + " " + activity.getString(production.green.rider.R.string.are_you_sure))
                            .setNegativeButton(activity.getString(production.green.rider.R.string.i_am_sure),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if(listener != null) {
                                                listener.permissionDenied(PermissionCommon.this.requestCode, false);
                                            }
                                        }
                                    }).setPositiveButton(activity.getString(production.green.rider.R.string.retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Mode NONE skips the rationale snackbar, and false means a
                                    // second denial reports to the listener instead of showing
                                    // this dialog again.
                                    requestPermissionsInternal(PermissionCommon.this.requestCode, PermissionCommon.REQUEST_MODE_NONE, false, PermissionCommon.this.permissions);
                                }
                            });

                    builder.show();
                } else {
                    if(listener != null) {
                        listener.permissionDenied(this.requestCode, false);
                    }
                }
            }
        } else if(requestCode == REQ_CODE_SHOW_ONE_PERMISSION_RATIONAL){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // The rationale's one permission is granted; the caller's own list is asked
                // again, so the others still missing are requested before permissionGranted.
                requestPermissions(this.requestCode, this.permissions);
            }
            else{
                // Denied again: if the system would still show a rationale, this is an ordinary
                // denial; otherwise the user chose never-ask, which leads to the settings
                // snackbar.
                if(shouldShowRationale(permissions[0])){
                    if(listener != null) {
                        listener.permissionDenied(this.requestCode, false);
                    }
                }
                else {
                    String message = activity.getString(production.green.rider.R.string.you_have_disabled_permission_format, getPermissionLabel(permissions[0]));
                    if(listener != null) {
                        if (listener.permissionDenied(this.requestCode, true)) {
                            showGrantSnackbar(message);
                        }
                    } else{
                        showGrantSnackbar(message);
                    }
                }
            }
        }
    }

    /**
     * The Grant action dismisses the cached grantSnackbar field, not the local one, so the cache
     * must hold this snackbar before it is tapped; showGrantSnackbar makes sure of that.
     */
    private Snackbar grantSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(rootView, msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(ContextCompat.getColor(activity, production.green.rider.R.color.theme_color));
        ((TextView) snackbar.getView().findViewById(production.green.rider.R.id.snackbar_text)).setMaxLines(5);
        snackbar.setAction(activity.getString(production.green.rider.R.string.grant), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                grantSnackbar.dismiss();
                openAppSettings(activity);
            }
        });
        return snackbar;
    }

    /**
     * Created once, with the root view forced visible first; later calls only change the text and
     * show it again.
     */
    private void showGrantSnackbar(String message){
        if (grantSnackbar == null) {
            rootView.setVisibility(View.VISIBLE);
            grantSnackbar = grantSnackbar(message);
        }
        grantSnackbar.setText(message);
        grantSnackbar.show();
    }

    /**
     * Default entry point: the snackbar rationale mode with no retry dialog.
     */
    public void requestPermissions(int requestCode, String... permissions) {
        requestPermissionsInternal(requestCode, REQUEST_MODE_SNACKBAR, false, permissions);
    }

    public void requestPermissionsWithMode(int requestCode, int requestMode, String... permissions) {
        requestPermissionsInternal(requestCode, requestMode, false, permissions);
    }


    /**
     * The flow is: filter out granted permissions, deal with the first pending rationale, then
     * possibly a contacts popup, and finally the system request with code 8.
     */
    public void requestPermissionsInternal(int requestCode, int requestMode, boolean showRationaleDialog, String... permissions) {
        this.showRationaleDialog = showRationaleDialog;

        // Before API 23 permissions are granted at install time, so success is reported at once
        // without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(listener != null) {
                listener.permissionGranted(requestCode);
            }
            return;
        }
        final ArrayList<String> requestList = new ArrayList<>();
        for (String permission : permissions) {
            if(!isPermissionGranted(permission, activity)) {
                requestList.add(permission);
            }
        }

        // If everything is already held, the listener is told synchronously and no state is
        // stored.
        if(requestList.size() < 1) {
            if(listener != null) {
                listener.permissionGranted(requestCode);
            }
            return;
        }

        // Saved here so that onRequestPermissionsResult can report the caller's code and
        // re-request the full list.
        this.permissions = permissions;
        this.requestCode = requestCode;

        // Every mode except REQUEST_MODE_NONE handles a pending rationale before requesting
        if (requestMode != REQUEST_MODE_NONE) {
            // Only the first permission that needs a rationale is handled. Nothing is requested
            // until the user taps OK, and then only that one permission is requested under code 9.
            // A grant there re-runs the whole list, so the remaining rationale cases come up one
            // at a time.
            for (final String permission : requestList) {
                if (shouldShowRationale(permission)) {
                    // THROW mode leaves the rationale UI to the listener and sends no request at
                    // all.
                    if (requestMode == REQUEST_MODE_THROW_RATIONAL_DIALOG) {
                        if(listener != null) {
                            listener.onRationalRequestIntercepted(this.requestCode);
                        }
                        return;
                    }
                    Snackbar snackbar = showSnackbar(getPermissionMessage(permission));
                    snackbar.setAction(activity.getString(production.green.rider.R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dispatchPermissionRequest(new String[]{permission}, REQ_CODE_SHOW_ONE_PERMISSION_RATIONAL);
                        }
                    });
                    snackbar.show();
                    return;
                }
            }
        }

        // If contacts is among the missing permissions, the whole remaining list waits behind the
        // popup's OK button.
        if(requestList.contains(Manifest.permission.READ_CONTACTS)){
            DialogPopup.showAlertPopup(activity, activity.getString(production.green.rider.R.string.perm_contacts, activity.getString(R.string.app_name)),
                    activity.getString(production.green.rider.R.string.perm_contacts_rational), activity.getString(production.green.rider.R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dispatchPermissionRequest(requestList.toArray(new String[requestList.size()]), REQ_CODE_SHOW_RATIONAL_DIALOG);
                        }
                    }, false, true, false);
        } else {
            dispatchPermissionRequest(requestList.toArray(new String[requestList.size()]),
                    REQ_CODE_SHOW_RATIONAL_DIALOG);
        }
    }

    /**
     * Routing through the fragment makes the result arrive at the fragment's callback rather than
     * the activity's.
     */
    private void dispatchPermissionRequest(String[] permissions, int requestCode) {
        if (fragment != null) {
            fragment.requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static boolean isPermissionGranted(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns null if the system does not know the permission name, and that null is then passed
     * to the "disabled" message format.
     */
    private CharSequence getPermissionLabel(String permission) {
        try {
            return activity.getPackageManager().getPermissionInfo(permission, 0).loadLabel(activity.getPackageManager());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens this app's details page in system settings, where the user can turn on a permission
     * that was refused with never-ask.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Modes used by requestPermissionsWithMode: 1 shows a snackbar for a pending rationale, 2
     * skips rationale handling, and 3 hands the rationale case to onRationalRequestIntercepted.
     */
    public static final int REQUEST_MODE_SNACKBAR = 1;
    public static final int REQUEST_MODE_NONE = 2;
    public static final int REQUEST_MODE_THROW_RATIONAL_DIALOG = 3;

    /**
     * Codes used with the system. A host should not use 8 or 9 for its own requests, because any
     * result with these codes that is passed on here is treated as one of this class's results.
     */
    private static final int REQ_CODE_SHOW_RATIONAL_DIALOG = 8;
    private static final int REQ_CODE_SHOW_ONE_PERMISSION_RATIONAL = 9;

}
