package product.clicklabs.jugnoo.retrofit;

import product.clicklabs.jugnoo.config.Config;
import retrofit.RestAdapter;

/**
 * Retrofit services of the back end. The endpoint is read from Config at each call, so it can be
 * pointed elsewhere at any time. Full logging also keeps each answer's body as a TypedByteArray,
 * which the callers read raw.
 */
public class RestClient {

    private static RestAdapter getRestAdapter() {
        return new RestAdapter.Builder()
                .setEndpoint(Config.getServerUrl())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
    }

    public static ApiService getApiService() {
        return getRestAdapter().create(ApiService.class);
    }

    public static FreshApiService getFreshApiService() {
        return getRestAdapter().create(FreshApiService.class);
    }

    public static MenusApiService getMenusApiService() {
        return getRestAdapter().create(MenusApiService.class);
    }
}
