/*
 * Stand-in for the platform's SMS billing. It never charges: every payment request and every
 * SMS answers unpaid (2), so each purchase ends in the failure box and the trial stays in force.
 * Only test code sets answer to 3 (paid), to see what a purchase grants. dialogState is nonzero
 * while the community stand-in's dialog (dialogText) is open.
 */
final class Billing {
	public static int dialogState;
	public static String dialogText = "";
	public static String orderCode;
	public static final Community service = new Community();
	static int answer = 2;

	public static void reset() {
		dialogState = 0;
		orderCode = null;
	}

	// 3 would mean the payment went through
	public static int requestPayment(int purchaseId) {
		return answer;
	}

	public static String createOrder(String code) {
		return code + System.currentTimeMillis();
	}

	public static int sendSms(String number, String text) {
		return answer;
	}
}
