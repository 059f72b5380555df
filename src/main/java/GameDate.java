/**
 * Keeps a static game clock. Every 100 tickFrame calls advance one time slot, and slots 0 to 4
 * make a day. Days roll over using daysInMonth, and month 12 wraps to 1 and increments year.
 * setDate resets the frame count. The count methods loop count times, while a count of 1 or less
 * still advances once.
 */
final class GameDate {
	public static int year;
	public static int month;
	private static int day;
	private static int slot;
	private static int frame;
	private static int[] daysInMonth = { 90, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	public static void setDate(int year, int month, int day, int slot) {
		GameDate.year = year;
		GameDate.month = month;
		GameDate.day = day;
		GameDate.slot = slot;
		frame = 0;
	}

	public static void tickFrame() {
		if (++frame == 100) {
			frame = 0;
			advanceSlot();
		}
	}

	private static void advanceSlot() {
		if (++slot > 4) {
			slot = 0;
			advanceDay();
		}
	}

	private static void advanceDay() {
		if (++day > daysInMonth[month]) {
			day = 1;
			if (++month > 12) {
				month = 1;
				year++;
			}
		}
	}

	public static void advanceDays(int count) {
		if (count > 1) {
			for (int n = 0; n < count; n++) {
				advanceDay();
			}
		} else {
			advanceDay();
		}

	}

	public static void advanceSlots(int count) {
		if (count > 1) {
			for (int n = 0; n < count; n++) {
				advanceSlot();
			}
		} else {
			advanceSlot();
		}

	}

	public static void tickFrames(int count) {
		if (count > 1) {
			for (int n = 0; n < count; n++) {
				tickFrame();
			}
		} else {
			tickFrame();
		}

	}
}
