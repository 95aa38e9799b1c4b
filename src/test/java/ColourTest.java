/*
 * Opens main menu row 0, the colour picker, and checks that keys move and wrap the channel, keep
 * values in steps of 5 within 0 to 255, and paint the box.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ColourTest {
	@Test
	public void keysChangeColourAndCode() throws Exception {
		BookCanvas c = Phone.open(0);
		Phone.until(() -> c.state.equals("cr") && c.colorPicker != null);
		Phone.press(Phone.RIGHT);
		assertEquals(1, c.colorPicker.channel);
		Phone.hold(Phone.UP, 500);
		int g = c.colorPicker.channels[1];
		assertTrue(g > 0 && g % 5 == 0);
		assertEquals(0, c.colorPicker.channels[0]);
		Phone.sleep(200);
		assertEquals("the box shows #00" + Integer.toHexString(g) + "00", g << 8, Phone.pixel(20, 20));

		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		// Two lefts from green: channel 1 goes to 0, then (0 - 1 + 3) % 3 = 2.
		assertEquals("left from red wraps to blue", 2, c.colorPicker.channel);
		Phone.hold(Phone.DOWN, 300);
		assertEquals("blue stays within 0", 0, c.colorPicker.channels[2]);
		Phone.press(Phone.MENU);
		assertEquals("", c.state);
	}
}
