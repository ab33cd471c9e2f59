package product.clicklabs.jugnoo.config;

public class Config {

    /**
     * The back end's base URL. It points at this machine unless set otherwise.
     */
    private static String serverUrl = "http://127.0.0.1:8080";

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }
}
