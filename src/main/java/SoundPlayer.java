/*
 * Wraps one MMAPI Player built from a resource. The constructor realizes and prefetches it and
 * sets it to loop forever or play once. play starts it, setVolume goes through its VolumeControl
 * and close releases it.
 */
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
	private Player player;
	private VolumeControl volume;
	private boolean looping = true;

	SoundPlayer(String resourceName, boolean loop) {
		this.looping = loop;
		try {
			// A name ending in mid is played as MIDI; any other is played as WAV.
			if (resourceName.endsWith("mid")) {
				player = Manager.createPlayer(getClass().getResourceAsStream(resourceName), "audio/midi");
			} else {
				player = Manager.createPlayer(getClass().getResourceAsStream(resourceName), "audio/x-wav");
			}
			if (player != null) {
				player.realize();
				player.prefetch();
				if (this.looping) {
					player.setLoopCount(-1);
				} else {
					player.setLoopCount(1);
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		Control[] controls;
		if (player != null && (controls = player.getControls()) != null) {
			for (int i = 0; i < controls.length; i++) {
				if (controls[i] instanceof VolumeControl) {
					this.volume = (VolumeControl) controls[i];
				}
			}
		}
	}

	public final void close() {
		if (player != null)
			player.close();
	}

	public final void play() {
		if (!looping) {
			// A prefetched player is loaded but not playing. A negative media time rewinds to the
			// start.
			if (player != null && player.getState() == Player.PREFETCHED)
				try {
					player.setMediaTime(-1);
				} catch (MediaException e) {
					System.out.println(e);
				}
		}
		if (player != null) {
			try {
				player.start();
				Control[] controls;
				// The volume control is looked up again after start, replacing the one found
				// earlier.
				if ((controls = player.getControls()) != null) {
					for (int i = 0; i < controls.length; i++) {
						if (controls[i] instanceof VolumeControl) {
							this.volume = (VolumeControl) controls[i];
						}
					}
				}
			} catch (MediaException e) {
				System.out.println(e);
			}
		}
	}

	public final int setVolume(int level) {
		// Returns 0 when there is no volume control; otherwise it returns the level the control
		// actually set.
		if (volume == null) {
			return 0;
		}
		return volume.setLevel(level);
	}
}
