/*
 * Stand-in for the platform's community service (the object Billing.service). The service is not
 * there: a page request pauses the music and opens Billing's dialog saying so, and a score upload
 * sends nothing and leaves that status for the upload screen.
 */
final class Community {
	static final String ABSENT = "\u793e\u533a\u670d\u52a1\u6682\u4e0d\u53ef\u7528";

	public final void openPage(int type, int page) {
		GameData.music.stopTrack();
		Billing.dialogText = ABSENT;
		Billing.dialogState = 1;
	}

	// like the service's own upload, the answer comes a moment later, on a thread of its own
	public final void submitScore(int score, String user, int a, int b, String c, String d, String note) {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				ScreenConfig.statusText = ABSENT + "\uff0c\u6570\u636e\u672a\u4e0a\u4f20\u3002";
			}
		}.start();
	}
}
