/*
 * Gson target for the "subscriptions" list of plans, each with a boxed id that is null when
 * missing, a plan name and a description. UserData's field holding it is null until a reply
 * carries "subscription_data".
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The star subscription plans the user can buy.
 */
public class SubscriptionData {

	@SerializedName("subscriptions")
	private List<Subscription> subscriptions;

	public List<Subscription> getSubscriptions() {
		return subscriptions;
	}

	public static class Subscription {
		@SerializedName("id")
		private Integer id;
		@SerializedName("plan_name")
		private String planName;
		@SerializedName("description")
		private String description;

		public Integer getId() {
			return id;
		}

		public String getPlanName() {
			return planName;
		}

		public String getDescription() {
			return description;
		}
	}
}
