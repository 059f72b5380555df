/*
 * Pages of the hero's status, missions and achievements.
 */
final class InfoPanel {
	public final void paint() {
	}

	public final void confirm() {
	}
}
