/*
 * Stand-in for the platform's settings: the pay mode is fixed at 0, orders with a code of their
 * own, two sends to activate.
 */
final class Platform {
	public static int getPayMode() {
		return 0;
	}
}
