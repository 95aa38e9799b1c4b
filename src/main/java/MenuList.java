import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The on-screen list behind every menu: a title bar and rows, the selected row marked in red.
 * wrapAround() makes the list wrap around: up on the first row marks the last one and down on
 * the last row marks the first. The canvas turns it on for its own lists; PageEditor's lists
 * stop at their ends.
 */
public class MenuList {
	// Выбранная строка
	public int selected = 0;

	Vector rows = new Vector();
	String title = "";
	int width, height;
	ListListener listener;

	// Первая видимая строка
	int top = 0;
	// Прошлое направление: один шаг на одно нажатие
	int last = 0;
	boolean wrap = false;

	public MenuList(final String[] items, final int width, final int height, final ListListener listener) {
		for (int i = 0; i < items.length; i++) {
			rows.addElement(items[i]);
		}
		this.width = width;
		this.height = height;
		this.listener = listener;
	}

	public final void setTitle(final String title) {
		this.title = title;
	}

	public final void add(final String row) {
		rows.addElement(row);
	}

	public final int size() {
		return rows.size();
	}

	public final void wrapAround() {
		wrap = true;
	}

	private int rowHeight() {
		return Font.getDefaultFont().getHeight() + 2;
	}

	// Держит выбранную строку в пределах видимых строк
	public final void showSelected() {
		int n = height / rowHeight() - 1;
		if (n < 1) {
			n = 1;
		}
		if (selected < top) {
			top = selected;
		}
		if (selected >= top + n) {
			top = selected - n + 1;
		}
	}

	public final void paint(final Graphics g) {
		final int m = listener.getMoveY();
		if (m != 0 && last == 0 && rows.size() > 0) {
			if (m > 0) {
				if (selected < rows.size() - 1) {
					selected++;
				} else if (wrap) {
					selected = 0;
				}
			} else {
				if (selected > 0) {
					selected--;
				} else if (wrap) {
					selected = rows.size() - 1;
				}
			}
		}
		last = m;
		showSelected();

		final int h = rowHeight();
		final int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(0, 0, width, height);
		g.setColor(0, 0, 120);
		g.fillRect(0, 0, width, h);
		g.setColor(255, 255, 255);
		g.drawString(title, 3, 1, Graphics.LEFT | Graphics.TOP);

		for (int k = top; k < rows.size() && (k - top + 2) * h <= height; k++) {
			final int y = (k - top + 1) * h;
			g.setColor(k == selected ? 0xC80000 : 0xFFFFFF);
			g.fillRect(0, y, width, h);
			g.setColor(k == selected ? 0xFFFFFF : 0);
			g.drawString((String) rows.elementAt(k), 3, y + 1, Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(cx, cy, cw, ch);

		if (listener.getFire() == 1) {
			listener.handleSelect(selected);
		}
	}
}
