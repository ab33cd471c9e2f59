package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales a layout designed in pixels for a 720x1134 screen to the device's screen: sizes, margins,
 * paddings and text sizes are multiplied by the screen's ratio to the design.
 */
public class ASSL {

    private static float xScale = 1f, yScale = 1f, scale = 1f;

    /**
     * Computes the ratios of this screen to the design size and scales the views under root.
     * With keepAspect the width ratio serves for both directions.
     */
    public ASSL(Activity activity, ViewGroup root, int designHeight, int designWidth, boolean keepAspect) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        xScale = metrics.widthPixels / (float) designWidth;
        yScale = keepAspect ? xScale : metrics.heightPixels / (float) designHeight;
        scale = Math.min(xScale, yScale);
        scaleViewTree(root);
    }

    public static float getScale() {
        return scale;
    }

    public static float yScale() {
        return yScale;
    }

    private static void scaleViewTree(View view) {
        scaleView(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleViewTree(group.getChildAt(i));
            }
        }
    }

    /** Scales one view's fixed sizes, margins, paddings and text size. */
    public static void scaleView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0) {
                params.width = (int) (params.width * scale);
            }
            if (params.height > 0) {
                params.height = (int) (params.height * scale);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins((int) (margins.leftMargin * scale), (int) (margins.topMargin * scale),
                        (int) (margins.rightMargin * scale), (int) (margins.bottomMargin * scale));
            }
            view.setLayoutParams(params);
        }
        view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
    }

    /** Lets go of the views' drawables once the screen is gone. */
    public static void releaseViews(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseViews(group.getChildAt(i));
            }
        }
    }
}
