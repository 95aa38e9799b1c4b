import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Читалка текстов из jar (UTF-8). The second argument of I(String, int) is the longest line in
 * characters: a line breaks where the width runs out or at that many characters, whichever comes
 * first, so lines stay readable on wide screens. I(Graphics, int) scrolls by moveY pixels a call.
 */
public class F {
	// Ширина и высота экрана
	public int I, Z;

	// Строки текста
	Vector l = new Vector();
	// Сдвиг текста в пикселях
	int y = 0;

	public final void I(final String name, final int max) {
		String t = "";
		try {
			t = new String(FileScanner.readAll(this.getClass().getResourceAsStream(name)), "UTF-8");
		} catch (final IOException e) {
			System.out.println("F " + e);
		}

		final Font f = Font.getDefaultFont();
		int k = 0;
		while (k <= t.length()) {
			int e = t.indexOf('\n', k);
			if (e < 0) {
				e = t.length();
			}
			// Абзац режется по словам, слишком длинное слово - по буквам
			String p = t.substring(k, e);
			do {
				int end = 0;
				int sp = -1;
				while (end < p.length() && end < max && f.stringWidth(p.substring(0, end + 1)) <= I - 4) {
					if (p.charAt(end) == ' ') {
						sp = end;
					}
					end++;
				}
				if (end < p.length() && sp > 0) {
					end = sp + 1;
				} else if (end == 0 && p.length() > 0) {
					end = 1;
				}
				l.addElement(p.substring(0, end).trim());
				p = p.substring(end);
			} while (p.length() > 0);
			k = e + 1;
		}
	}

	public final void I(final Graphics g, final int moveY) {
		final int h = Font.getDefaultFont().getHeight();
		y = Math.max(0, Math.min(y + moveY, l.size() * h - Z));
		for (int k = y / h; k < l.size() && k * h - y < Z; k++) {
			g.drawString((String) l.elementAt(k), 2, k * h - y, Graphics.LEFT | Graphics.TOP);
		}
	}
}
