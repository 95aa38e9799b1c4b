import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEMutableImage;

/** Starts the real MIDlet A in headless MicroEmulator and works its keys and soft keys. */
class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -7, KEY1 = 49;

	static Phone phone;

	final A midlet;
	final BookCanvas canvas;

	/** With the JSR-75 file system, on the default 176 x 220 device. */
	Phone() throws Exception {
		this("--impl", "org.microemu.cldc.file.FileSystem");
	}

	Phone(String... options) throws Exception {
		String[] args = new String[options.length + 3];
		System.arraycopy(options, 0, args, 0, options.length);
		args[options.length] = "--appclassloader";
		args[options.length + 1] = "system";
		args[options.length + 2] = "A";
		Headless.main(args);
		until(() -> MIDletBridge.getCurrentMIDlet() instanceof A && current() instanceof BookCanvas);
		midlet = (A) MIDletBridge.getCurrentMIDlet();
		canvas = (BookCanvas) current();
		until(() -> canvas.gra != null);
	}

	/** One phone for the test class (each class runs in its own JVM), shown at the main menu. */
	static BookCanvas menu() throws Exception {
		if (phone == null) {
			phone = new Phone();
		}
		BookCanvas c = phone.canvas;
		if (!c.state.equals("")) {
			press(MENU);
		}
		until(() -> c.state.equals("") && c.menuList != null && current() == c);
		return c;
	}

	/** Opens row k of the main menu. */
	static BookCanvas open(int k) throws Exception {
		BookCanvas c = menu();
		mark(() -> c.menuList, k);
		press(FIRE);
		return c;
	}

	/** Marks row k of a list with up and down. */
	static void mark(java.util.function.Supplier<MenuList> list, int k) {
		until(() -> list.get() != null);
		while (list.get().selected < k) {
			press(DOWN);
		}
		while (list.get().selected > k) {
			press(UP);
		}
	}

	/** Enters each named folder of the listing in turn. */
	static void enter(BookCanvas c, String... names) {
		for (String n : names) {
			pick(c, n);
			until(() -> c.path.endsWith(n) && c.folderList != null);
		}
	}

	/** Marks the named entry of the folder listing and presses FIRE. */
	static void pick(BookCanvas c, String name) {
		until(() -> c.folderList != null);
		mark(() -> c.folderList, java.util.Arrays.asList(c.filesList).indexOf(name) + 1);
		press(FIRE);
	}

	/** A folder of the phone's c/ root holding name, text pairs, written in Cp1251. */
	static java.io.File folder(String name, String... files) throws Exception {
		java.io.File d = new java.io.File(System.getProperty("user.home"), ".microemulator/filesystem/c/" + name);
		d.mkdirs();
		for (int k = 0; k < files.length; k += 2) {
			java.io.File f = new java.io.File(d, files[k]);
			f.getParentFile().mkdirs();
			java.nio.file.Files.write(f.toPath(), files[k + 1].getBytes("Cp1251"));
		}
		return d;
	}

	static String text(java.io.File f) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(f.toPath()), "Cp1251");
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return MIDletBridge.getMIDletAccess() == null ? null : access().getCurrent();
	}

	/** Holds a key long enough for the canvas to repaint a few times. */
	static void press(int key) {
		hold(key, 250);
	}

	static void hold(int key, int ms) {
		access().keyPressed(key);
		sleep(ms);
		access().keyReleased(key);
		sleep(100);
	}

	/** Holds a key until ok, and a little longer. */
	static void holdUntil(int key, BooleanSupplier ok) {
		access().keyPressed(key);
		until(ok);
		sleep(300);
		access().keyReleased(key);
		sleep(100);
	}

	/** Presses the soft key that carries the command with this label on the current screen. */
	static void soft(String label) {
		Vector v = DeviceFactory.getDevice().getSoftButtons();
		for (int k = 0; k < v.size(); k++) {
			Command c = ((SoftButton) v.elementAt(k)).getCommand();
			if (c != null && c.getLabel().equals(label)) {
				access().commandAction(c, current());
				sleep(300);
				return;
			}
		}
		throw new AssertionError("no soft key " + label + " on " + current());
	}

	/** Fills the text fields of the current form, in order, skipping nulls. */
	static void fill(String... text) {
		if (current() instanceof TextBox) {
			((TextBox) current()).setString(text[0]);
			return;
		}
		Form f = (Form) current();
		int t = 0;
		for (int k = 0; k < f.size() && t < text.length; k++) {
			if (f.get(k) instanceof TextField) {
				if (text[t] != null) {
					((TextField) f.get(k)).setString(text[t]);
				}
				t++;
			}
		}
	}

	/** Sets the choice groups of the current form, in order. */
	static void choose(int... index) {
		Form f = (Form) current();
		int g = 0;
		for (int k = 0; k < f.size() && g < index.length; k++) {
			if (f.get(k) instanceof ChoiceGroup) {
				((ChoiceGroup) f.get(k)).setSelectedIndex(index[g++], true);
			}
		}
	}

	/** The pixel at x, y of the emulated screen, as 0xRRGGBB. */
	static int pixel(int x, int y) throws Exception {
		Field f = Common.class.getDeclaredField("instance");
		f.setAccessible(true);
		Field c = Common.class.getDeclaredField("emulatorContext");
		c.setAccessible(true);
		Object ctx = c.get(f.get(null));
		J2SEMutableImage img = (J2SEMutableImage) ((org.microemu.EmulatorContext) ctx).getDisplayComponent().getDisplayImage();
		int[] p = new int[1];
		img.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0] & 0xFFFFFF;
	}

	static void until(BooleanSupplier ok) {
		for (int k = 0; k < 200 && !ok.getAsBoolean(); k++) {
			sleep(50);
		}
		if (!ok.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
