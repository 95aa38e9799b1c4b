import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class ReaderTest {
	@Test
	public void eachRowShowsItsTextAndScrolls() throws Exception {
		int[] rows = {4, 5, 7, 8};
		String[] titles = {"Помощь", "FAQ по книге", "FAQ по конструктору", "Вам письмо"};
		for (int k = 0; k < rows.length; k++) {
			BookCanvas c = Phone.open(rows[k]);
			Phone.until(() -> c.state.equals("rd") && c.Rsp != null);
			assertEquals(titles[k], c.Rsp.lines.elementAt(0));
		}
		BookCanvas c = Phone.menu();
		assertNull("Меню drops the reader", c.Rsp);

		// the help is longer than the screen: down scrolls, up stops at its first line
		Phone.open(4);
		Phone.until(() -> c.Rsp != null);
		int h = Font.getDefaultFont().getHeight();
		assertTrue(c.Rsp.lines.size() * h > c.height);
		Phone.hold(Phone.DOWN, 400);
		assertTrue(c.Rsp.y > 0);
		Phone.holdUntil(Phone.UP, () -> c.Rsp.y == 0);
		assertEquals(0, c.Rsp.y);

		// the letter ends within a screen or a little below it: down stops at its last line
		Phone.open(8);
		Phone.until(() -> c.Rsp != null);
		int end = Math.max(0, c.Rsp.lines.size() * h - c.height);
		Phone.holdUntil(Phone.DOWN, () -> c.Rsp.y == end);
		assertEquals(end, c.Rsp.y);
		for (int k = 0; k < c.Rsp.lines.size(); k++) {
			assertTrue(Font.getDefaultFont().stringWidth((String) c.Rsp.lines.elementAt(k)) <= c.width - 4);
		}
	}
}
