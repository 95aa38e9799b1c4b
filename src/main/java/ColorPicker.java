import javax.microedition.lcdui.Graphics;

/**
 * Подбор цвета для web-страниц. Left and right choose the red, green or blue part; up and down
 * raise or lower it by 5 on each call while held, within 0 to 255.
 */
public class ColorPicker {
	Graphics g;
	int width, height;

	// Красный, зелёный, синий
	int[] channels = {0, 0, 0};
	// Выбранная часть
	int channel = 0;

	public ColorPicker(final Graphics g, final int width, final int height) {
		this.g = g;
		this.width = width;
		this.height = height;
	}

	public final void update(final int moveX, final int moveY) {
		channel = (channel + moveX + 3) % 3;
		channels[channel] = Math.max(0, Math.min(255, channels[channel] - moveY * 5));

		final int rgb = (channels[0] << 16) | (channels[1] << 8) | channels[2];
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);
		g.setColor(rgb);
		g.fillRect(10, 10, width - 20, height / 2 - 20);
		g.setColor(0);
		g.drawRect(10, 10, width - 20, height / 2 - 20);

		final String[] names = {"Красный: ", "Зелёный: ", "Синий: "};
		for (int k = 0; k < 3; k++) {
			g.setColor(k == channel ? 0xC80000 : 0);
			g.drawString((k == channel ? "> " : "  ") + names[k] + channels[k], 10, height / 2 + k * 16, Graphics.LEFT | Graphics.TOP);
		}
		g.setColor(0);
		g.drawString("#" + Integer.toHexString(0x1000000 | rgb).substring(1), 10, height / 2 + 52, Graphics.LEFT | Graphics.TOP);
	}
}
