// Stand-in for the Alipay billing service: an order counts as paid only once setPaid marked it.
package stubs.alipay;

import java.util.HashSet;
import java.util.Set;

public class AlipayBilling {
	private static final Set<String> paidOrders = new HashSet<String>();

	public static void setPaid(String orderId) {
		paidOrders.add(orderId);
	}

	public static boolean pay(String orderId, int price) {
		return paidOrders.contains(orderId);
	}
}
