/*
 * Stand-in for the payment (billing) service the app hands an order to when the user pays
 * (the pay dialog's Alipay row). No payment provider is reachable here, so every order is
 * answered unpaid; only a test may change that answer, through setAnswerPaid.
 */
package pay;

public class PayService {

	private static boolean answerPaid = false;

	/** For tests only: the answer pay() gives from now on. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * Asks the billing service to collect amount (yuan) for order oid; true when it was paid.
	 */
	public static boolean pay(int oid, int amount) {
		return answerPaid;
	}
}
