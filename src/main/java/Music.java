/*
 * Background music over SoundPlayer: one looping player for the current track and a volume of 0
 * (silent) to 5, which the title screen and the volume page change.
 */
final class Music {
	private static String[] tracks = { "/sound/bg0.wav" };
	public int currentTrack = -1;
	public int volume = 3;
	public String volumeLabel;
	SoundPlayer player;

	public final void initAudio() {
		adjustVolume(0);
	}

	// does nothing while that track already plays
	public final void playTrack(int track) {
		if (player != null && currentTrack == track)
			return;
		stopTrack();
		currentTrack = track;
		// a player may have no VolumeControl, so at volume 0 nothing plays
		if (volume == 0)
			return;
		player = new SoundPlayer(tracks[track], true);
		player.play();
		player.setVolume(volume * 20);
	}

	public final void stopTrack() {
		if (player != null)
			player.close();
		player = null;
	}

	public final void adjustVolume(int delta) {
		int old = volume;
		volume += delta;
		if (volume < 0)
			volume = 0;
		if (volume > 5)
			volume = 5;
		volumeLabel = volume == 0 ? "\u5173" : String.valueOf(volume);
		if (volume == 0)
			stopTrack();
		else if (old == 0 && currentTrack >= 0)
			playTrack(currentTrack);
		if (player != null)
			player.setVolume(volume * 20);
	}
}
