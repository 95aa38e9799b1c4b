/*
 * Entry point: the first startApp builds one BookCanvas, shows it and starts its thread; later
 * calls find it set and do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class A extends MIDlet {
	BookCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new BookCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startThread();
		}
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
