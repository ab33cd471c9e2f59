package product.clicklabs.jugnoo.config;

import android.content.Context;

public class Config {

    /**
     * The back end's base URL. It points at this machine unless set otherwise.
     */
    private static String serverUrl = "http://127.0.0.1:8080";

    /**
     * The client id tells the back end which of the app's services a request is for.
     */
    private static final String DEFAULT_CLIENT_ID = "rides";
    private static final String CHAT_CLIENT_ID = "chat";

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String getClientId() {
        return DEFAULT_CLIENT_ID;
    }

    public static String getClientId(Context context) {
        return getClientId();
    }

    public static String getDefaultClientId() {
        return DEFAULT_CLIENT_ID;
    }

    public static String getChatClientId() {
        return CHAT_CLIENT_ID;
    }
}
