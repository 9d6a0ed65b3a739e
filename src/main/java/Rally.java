import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. Every screen's logic runs in RallyCanvas.paint, so a frame loop thread repaints the
 * canvas while the MIDlet is active.
 */
public final class Rally extends MIDlet implements Runnable {

	RallyCanvas canvas;

	/** The running frame loop; a loop whose thread is no longer this one ends. */
	Thread loop;

	protected void startApp() {
		if (canvas == null) {
			canvas = new RallyCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	protected void pauseApp() {
		loop = null;
	}

	protected void destroyApp(boolean unconditional) {
		loop = null;
	}

	final void exit() {
		destroyApp(true);
		notifyDestroyed();
	}

	public void run() {
		while (loop == Thread.currentThread()) {
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
			}
		}
	}
}
