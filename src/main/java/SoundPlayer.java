/*
 * Plays MIDI resources through MMAPI players held in static fields, so every instance shares them.
 * Two players load the same hit.mid; playHitA and playHitB first stop and deallocate both, then
 * prefetch and start one, so at most one hit sound plays at a time. The title tune loops without
 * end, and titleStarted blocks a second start until stopTitle closes the player.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {

	static Player titlePlayer;

	static Player hitPlayerA;

	static Player hitPlayerB;

	static boolean titleStarted = false;

	public SoundPlayer() {
		try {
			InputStream is = getClass().getResourceAsStream("/hit.mid");
			hitPlayerA = Manager.createPlayer(is, "audio/midi");
			hitPlayerA.setLoopCount(1);
			hitPlayerA.realize();
			hitPlayerA.deallocate();
			is = getClass().getResourceAsStream("/hit.mid");
			hitPlayerB = Manager.createPlayer(is, "audio/midi");
			hitPlayerB.setLoopCount(1);
			hitPlayerB.realize();
			hitPlayerB.deallocate();
		} catch (Exception e) {
			System.out.println("sound!" + e);
		}
	}

	public final void playHitA() {
		stopHits();
		try {
			hitPlayerA.prefetch();
			hitPlayerA.start();
		} catch (Exception e) {
		}
	}

	public final void playHitB() {
		stopHits();
		try {
			hitPlayerB.prefetch();
			hitPlayerB.start();
		} catch (Exception e) {
		}
	}

	/**
	 * If the constructor failed and a player is null, the exception is caught and the remaining
	 * calls are skipped.
	 */
	public static void stopHits() {
		try {
			hitPlayerA.stop();
			hitPlayerA.deallocate();
			hitPlayerB.stop();
			hitPlayerB.deallocate();
		} catch (Exception e) {
		}
	}

	public final void playTitle() {
		if (titleStarted) {
			return;
		}
		try {
			InputStream is = getClass().getResourceAsStream("/title.mid");
			titlePlayer = Manager.createPlayer(is, "audio/midi");
			titlePlayer.setLoopCount(-1);
			titlePlayer.start();
			titleStarted = true;
		} catch (Exception e) {
			System.out.println("yadzooks");
		}
	}

	public static void stopTitle() {
		try {
			titlePlayer.stop();
			titlePlayer.close();
			titlePlayer = null;
			titleStarted = false;
		} catch (Exception e) {
			System.out.println("yadzooks");
		}
	}
}
