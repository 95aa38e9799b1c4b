import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The on-screen list behind every menu: a title bar and rows, the selected row marked in red.
 * h() makes the list wrap around: up on the first row marks the last one and down on the last
 * row marks the first. The canvas turns it on for its own lists; PageEditor's lists stop at
 * their ends.
 */
public class D {
	// Выбранная строка
	public int I = 0;

	Vector rows = new Vector();
	String title = "";
	int width, height;
	B listener;

	// Первая видимая строка
	int top = 0;
	// Прошлое направление: один шаг на одно нажатие
	int last = 0;
	boolean wrap = false;

	public D(final String[] items, final int width, final int height, final B listener) {
		for (int i = 0; i < items.length; i++) {
			rows.addElement(items[i]);
		}
		this.width = width;
		this.height = height;
		this.listener = listener;
	}

	public final void I(final String title) {
		this.title = title;
	}

	public final void Z(final String row) {
		rows.addElement(row);
	}

	public final int Z() {
		return rows.size();
	}

	public final void h() {
		wrap = true;
	}

	private int rowHeight() {
		return Font.getDefaultFont().getHeight() + 2;
	}

	// Держит строку I в пределах видимых строк
	public final void I() {
		int n = height / rowHeight() - 1;
		if (n < 1) {
			n = 1;
		}
		if (I < top) {
			top = I;
		}
		if (I >= top + n) {
			top = I - n + 1;
		}
	}

	public final void I(final Graphics g) {
		final int m = listener.getMoveY();
		if (m != 0 && last == 0 && rows.size() > 0) {
			if (m > 0) {
				if (I < rows.size() - 1) {
					I++;
				} else if (wrap) {
					I = 0;
				}
			} else {
				if (I > 0) {
					I--;
				} else if (wrap) {
					I = rows.size() - 1;
				}
			}
		}
		last = m;
		I();

		final int h = rowHeight();
		final int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(0, 0, width, height);
		g.setColor(0, 0, 120);
		g.fillRect(0, 0, width, h);
		g.setColor(255, 255, 255);
		g.drawString(title, 3, 1, Graphics.LEFT | Graphics.TOP);

		for (int k = top; k < rows.size() && (k - top + 2) * h <= height; k++) {
			final int y = (k - top + 1) * h;
			g.setColor(k == I ? 0xC80000 : 0xFFFFFF);
			g.fillRect(0, y, width, h);
			g.setColor(k == I ? 0xFFFFFF : 0);
			g.drawString((String) rows.elementAt(k), 3, y + 1, Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(cx, cy, cw, ch);

		if (listener.getFire() == 1) {
			listener.handleSelect(I);
		}
	}
}
