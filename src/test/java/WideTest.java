/*
 * Runs on a resizable 240×320 device, checking the background loads 240 pixels wide and its colour
 * reaches the right edge.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WideTest {
	@Test
	public void largeBackgroundOn240() throws Exception {
		Phone p = new Phone("--resizableDevice", "240", "320");
		BookCanvas c = p.canvas;
		assertEquals(240, c.width);
		Phone.until(() -> c.im[0] != null);
		assertEquals(240, c.im[0].getWidth());
		Phone.sleep(200);
		assertEquals(0x0000A0, Phone.pixel(235, 5));
	}
}
