package ch.garmevio.common.promotions;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the promotion campaigns.
 */
public class PromoHelper {

	/**
	 * The campaigns of the source in a new list, in the source's order.
	 */
	public static List<PromoCampaign> listOf(Iterable<PromoCampaign> source) {
		List<PromoCampaign> list = new ArrayList<>();
		for (PromoCampaign campaign : source)
			list.add(campaign);
		return list;
	}
}
