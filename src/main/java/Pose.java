/*
 * Pose values of an npc that scripts set and test.
 */
final class Pose {
	private int[] values = new int[8];

	public final void setPose(int index, int value) {
		values[index] = value;
	}

	public final void setPoseOffset(int index, int delta) {
		values[index] += delta;
	}

	public final int getPoseValue(int index) {
		return values[index];
	}
}
