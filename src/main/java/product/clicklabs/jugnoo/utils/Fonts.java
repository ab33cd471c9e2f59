package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces: the system sans-serif in its regular, medium and light weights.
 */
public class Fonts {

    public static Typeface regularFont(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface mediumFont(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface light(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
