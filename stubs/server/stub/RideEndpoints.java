// Stand-in for the back end's rider-data endpoint of the ride home screen.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The stand-in's ride endpoint (part of the back-end stand-in, see StubServer): the rider's data
 * for the ride home screen, computed from the request and the "rides" part of stubs/data.json.
 */
class RideEndpoints {

    static final int ACTION_COMPLETE = 143, INVALID_ACCESS_TOKEN = 101;

    static void register(StubServer s) {
        JsonObject rides = s.data.getAsJsonObject("rides");
        s.route("/fetch_rider_data", form -> fetchRiderData(rides, form));
    }

    /**
     * The pickup is the posted latitude/longitude, else the rider's last location; its regions are
     * those of the city whose radius holds it, none elsewhere.
     */
    static JsonObject fetchRiderData(JsonObject rides, Map<String, String> form) {
        JsonObject rider = rides.getAsJsonObject("rider");
        JsonObject answer = new JsonObject();
        String token = form.get("access_token");
        if (token != null && !token.equals(rider.get("access_token").getAsString())) {
            answer.addProperty("flag", INVALID_ACCESS_TOKEN);
            answer.addProperty("error", "Invalid access token");
            return answer;
        }
        double latitude = form.containsKey("latitude") ? Double.parseDouble(form.get("latitude")) : rider.get("last_latitude").getAsDouble();
        double longitude = form.containsKey("longitude") ? Double.parseDouble(form.get("longitude")) : rider.get("last_longitude").getAsDouble();

        JsonObject pickup = new JsonObject();
        pickup.addProperty("latitude", latitude);
        pickup.addProperty("longitude", longitude);
        pickup.add("regions", new JsonArray());
        for (JsonElement element : rides.getAsJsonArray("cities")) {
            JsonObject city = element.getAsJsonObject();
            if (distanceKm(latitude, longitude, city.get("latitude").getAsDouble(), city.get("longitude").getAsDouble())
                    <= city.get("radius_km").getAsDouble()) {
                for (String key : new String[]{"regions", "fare_factor", "priority_tip_multiplier", "razorpay_enabled"}) {
                    pickup.add(key, city.get(key));
                }
                break;
            }
        }
        answer.addProperty("flag", ACTION_COMPLETE);
        answer.add("user_data", rider);
        answer.add("pickup", pickup);
        answer.add("coupons", rides.get("coupons"));
        answer.add("promotions", rides.get("promotions"));
        answer.add("payment_mode_config_data", rides.get("payment_mode_config_data"));
        return answer;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
