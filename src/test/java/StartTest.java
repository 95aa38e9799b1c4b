/*
 * Starts the program, checks its first screen's colours once the background image loads, then
 * drives the main menu by keys; firing its last item ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
	@Test
	public void menuOpensMovesAndExitEnds() throws Exception {
		Phone p = new Phone();
		BookCanvas c = p.canvas;
		assertEquals("m", c.state);
		Phone.until(() -> c.im[0] != null);
		Phone.sleep(200);
		assertEquals(0x0000A0, Phone.pixel(5, 5));
		assertEquals(0xC80000, Phone.pixel(5, 215));

		Phone.press(Phone.MENU);
		Phone.until(() -> c.menuList != null);
		assertEquals(10, c.menuList.size());
		assertEquals("Мастеру 3", c.menuList.title);
		Phone.press(Phone.DOWN);
		assertEquals(1, c.menuList.selected);
		Phone.press(Phone.UP);
		// Down then up returns to 0; the second up wraps to index 9.
		Phone.press(Phone.UP);
		assertEquals("the main menu wraps", 9, c.menuList.selected);

		Phone.press(Phone.FIRE);
		Phone.until(() -> !(MIDletBridge.getCurrentMIDlet() instanceof A));
	}
}
