package product.clicklabs.jugnoo;

import org.json.JSONObject;

/**
 * Reads the server's JSON answers into the app's data.
 */
public class JSONParser {

    /**
     * The text the server gives with its flag: "message", else "error", else "".
     */
    public static String getServerMessage(JSONObject jObj) {
        String message = jObj.optString("message", "");
        if ("".equals(message)) {
            message = jObj.optString("error", "");
        }
        return message;
    }
}
