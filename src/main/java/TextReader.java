import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Читалка текстов из jar (UTF-8). The second argument of load(String, int) is the longest line in
 * characters: a line breaks where the width runs out or at that many characters, whichever comes
 * first, so lines stay readable on wide screens. paint(Graphics, int) scrolls by moveY pixels a
 * call.
 */
public class TextReader {
	// Ширина и высота экрана
	public int width, height;

	// Строки текста
	Vector lines = new Vector();
	// Сдвиг текста в пикселях
	int y = 0;

	public final void load(final String name, final int max) {
		String t = "";
		try {
			t = new String(FileScanner.readAll(this.getClass().getResourceAsStream(name)), "UTF-8");
		} catch (final IOException e) {
			System.out.println("TextReader " + e);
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
				while (end < p.length() && end < max && f.stringWidth(p.substring(0, end + 1)) <= width - 4) {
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
				lines.addElement(p.substring(0, end).trim());
				p = p.substring(end);
			} while (p.length() > 0);
			k = e + 1;
		}
	}

	public final void paint(final Graphics g, final int moveY) {
		final int h = Font.getDefaultFont().getHeight();
		y = Math.max(0, Math.min(y + moveY, lines.size() * h - height));
		for (int k = y / h; k < lines.size() && k * h - y < height; k++) {
			g.drawString((String) lines.elementAt(k), 2, k * h - y, Graphics.LEFT | Graphics.TOP);
		}
	}
}
