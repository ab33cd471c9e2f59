package product.clicklabs.jugnoo;

import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.UserData;

/**
 * The signed-in rider's data, filled by JSONParser from the server's answer.
 */
public class Data {

    public static AutoData autoData;
    public static UserData userData;
    public static int appType;
    public static double latitude, longitude;

    /**
     * A menu entry is shown when the server listed its tag for this rider.
     */
    public static boolean isMenuTagEnabled(MenuInfoTags tag) {
        return userData != null && userData.getMenuInfoTags().contains(tag.getTag());
    }
}
