// Stand-in for the UnionPay billing service: an order counts as paid only once setPaid marked
// it; pay answers with the service's result text.
package stubs.unionpay;

import java.util.HashSet;
import java.util.Set;

public class UnionPayBilling {
	private static final Set<String> paidOrders = new HashSet<String>();

	public static void setPaid(String orderId) {
		paidOrders.add(orderId);
	}

	public static String pay(String orderId) {
		return paidOrders.contains(orderId) ? "success" : "fail";
	}
}
