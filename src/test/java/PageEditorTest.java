import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PageEditorTest {
	/** The constructor's start menu, as on a new start of the program with the record store kept. */
	static PageEditor start() throws Exception {
		BookCanvas c = Phone.menu();
		c.cn = null;
		Phone.open(6);
		Phone.until(() -> c.cn != null);
		return c.cn;
	}

	static D menu(PageEditor e) {
		try {
			java.lang.reflect.Field f = PageEditor.class.getDeclaredField("menu");
			f.setAccessible(true);
			return (D) f.get(e);
		} catch (ReflectiveOperationException x) {
			throw new AssertionError(x);
		}
	}

	/** Marks row k of the editor's current menu. */
	static void mark(PageEditor e, int k) {
		Phone.until(() -> Phone.current() == e.host);
		Phone.mark(() -> menu(e), k);
	}

	static void add(PageEditor e, int kind, String... fields) {
		Phone.press(Phone.RIGHT);
		Phone.until(() -> e.state == 3);
		mark(e, kind);
		Phone.press(Phone.FIRE);
		Phone.until(() -> Phone.current() != e.host);
		Phone.fill(fields);
		Phone.soft("OK");
		Phone.until(() -> e.state == 2);
	}

	@Test
	public void everyBlockSaved() throws Exception {
		PageEditor e = start();
		Phone.press(Phone.FIRE);
		Phone.until(() -> e.state == 2);
		add(e, 0, "Заголовок", "yellow");
		mark(e, 1);
		add(e, 1, "<b>код</b>");
		mark(e, 2);
		add(e, 2, "текст", "http://x.ru", "подпись");
		System.out.println(e.pages.size());
		for (int i = 0; i < e.pages.size(); i++) System.out.println(java.util.Arrays.toString((String[]) e.pages.elementAt(i)));
		System.out.println(e.buildXhtml());
	}
}
