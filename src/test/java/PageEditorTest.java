/*
 * Drives PageEditor's row list through the emulated phone. start() clears the canvas's cn field,
 * opens main menu row 6 and waits for a new editor. The helpers then mark rows, open the row and
 * key menus, and fill the forms that replace the host screen. They wait for state 2, which these
 * tests treat as the row list being back.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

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

	static PageEditor create() throws Exception {
		PageEditor e = start();
		// Row 0 of the start menu begins a new page holding one row, met, the page's properties.
		mark(e, 0);
		Phone.press(Phone.FIRE);
		Phone.until(() -> e.state == 2);
		return e;
	}

	static MenuList menu(PageEditor e) {
		try {
			java.lang.reflect.Field f = PageEditor.class.getDeclaredField("menu");
			f.setAccessible(true);
			return (MenuList) f.get(e);
		} catch (ReflectiveOperationException x) {
			throw new AssertionError(x);
		}
	}

	/** Marks row k of the editor's current menu. */
	static void mark(PageEditor e, int k) {
		// Waits until the host canvas is on screen again, since a form may still be shown when the
		// next menu row is to be marked.
		Phone.until(() -> Phone.current() == e.host);
		Phone.mark(() -> menu(e), k);
	}

	/** On the row list: marks row k and presses key, then marks row r of the menu that opens and presses FIRE. */
	static void pick(PageEditor e, int k, int key, int r) {
		mark(e, k);
		Phone.press(key);
		mark(e, r);
		Phone.press(Phone.FIRE);
	}

	/** Adds a block of this kind after row k, with its form's texts and choices. */
	static void add(PageEditor e, int k, int kind, String[] text, int... choice) {
		// Row kind of the RIGHT menu picks the block type; the new row goes directly after row k,
		// not at the end.
		pick(e, k, Phone.RIGHT, kind);
		Phone.until(() -> Phone.current() != e.host);
		Phone.fill(text);
		if (choice.length > 0) {
			Phone.choose(choice);
		}
		close(e, "OK");
	}

	/** Opens the form of row k. */
	static Form edit(PageEditor e, int k) {
		mark(e, k);
		Phone.press(Phone.FIRE);
		Phone.until(() -> Phone.current() instanceof Form);
		return (Form) Phone.current();
	}

	static void close(PageEditor e, String command) {
		Phone.soft(command);
		Phone.until(() -> e.state == 2);
	}

	static String[] row(PageEditor e, int k) {
		return (String[]) e.pages.elementAt(k);
	}

	static String[] tags(PageEditor e) {
		String[] t = new String[e.pages.size()];
		for (int k = 0; k < t.length; k++) {
			t[k] = row(e, k)[0];
		}
		return t;
	}

	/** Saves the page from the row list into folder c/name/ and returns that folder. */
	static File save(PageEditor e, String name) throws Exception {
		File d = Phone.folder(name);
		// KEY1 opens the save menu, state 7. Its row 1 leads to the canvas's folder picker in
		// state "savpag", and MENU in the chosen folder returns the canvas to "m".
		Phone.press(Phone.KEY1);
		Phone.until(() -> e.state == 7);
		mark(e, 1);
		Phone.press(Phone.FIRE);
		BookCanvas c = e.host;
		Phone.until(() -> c.state.equals("savpag"));
		Phone.enter(c, "c/", name + "/");
		Phone.press(Phone.MENU);
		Phone.until(() -> c.state.equals("m"));
		return d;
	}

	@Test
	public void everyBlockSavedAndBroughtBack() throws Exception {
		PageEditor e = create();
		// Kinds 0 to 7 are each added after the current last row, so the tags come out in that
		// order.
		add(e, 0, 0, new String[] {"Заголовок", "yellow"}, 1);
		add(e, 1, 1, new String[] {"<b>код</b>"});
		add(e, 2, 2, new String[] {"текст", "http://x.ru", "подпись"});
		add(e, 3, 3, new String[] {"i.png", "рисунок"});
		add(e, 4, 4, new String[] {"http://y.ru", "j.png", ""});
		add(e, 5, 5, new String[] {"Привет"});
		add(e, 6, 6, new String[] {"red"});
		add(e, 7, 7, new String[] {""}, 1);
		// Отмена on a new block's form adds no row: the list keeps nine tags, met and the eight
		// blocks.
		pick(e, 8, Phone.RIGHT, 5);
		Phone.until(() -> Phone.current() != e.host);
		Phone.soft("Отмена");
		assertEquals(Arrays.asList("met", "p", "hc", "ex", "img", "eximg", "jshel", "jstim", "jstim2"), Arrays.asList(tags(e)));

		File d = save(e, "pages");
		String x = new String(java.nio.file.Files.readAllBytes(new File(d, "page.xhtml").toPath()), "UTF-8");
		String[] parts = {"body { font-size: 12px; }", "<title>Загрузись</title>",
			"<div align=\"center\" class=\"b\" style=\"background-color:yellow\"><div class=\"t\">Заголовок</div>",
			"<b>код</b>", "<a href=\"http://x.ru\" title=\"подпись\">текст</a><br />", "<img src=\"i.png\" alt=\"рисунок\" /><br />",
			"<a href=\"http://y.ru\"><img src=\"j.png\" /></a><br />", "alert(\"Привет\");",
			"<font name=\"tim\" id=\"tim\" color=\"red\"></font><script language=\"JavaScript\">fulltime()</script><br />",
			"<font name=\"tim2\" id=\"tim2\"></font><script language=\"JavaScript\">fulltime2()</script></div></body></html>"};
		// Each part is searched from where the previous one was found, so the loop also checks
		// their order in page.xhtml.
		int at = 0;
		for (String p : parts) {
			at = x.indexOf(p, at);
			assertTrue(p, at >= 0);
		}
		// The .lev file must be "masteru3:" followed by record 1 of the "xhtml" record store.
		String rms = e.host.readRecord("xhtml", 1);
		assertEquals("masteru3:" + rms, Phone.text(new File(d, "page.lev")));

		// Предыдущая страница reloads the record store's rows
		PageEditor prev = start();
		// The start menu has four rows: 0 a new page, 1 open a .lev, 2 the previous page, 3
		// cancel.
		assertEquals(4, menu(prev).size());
		mark(prev, 2);
		Phone.press(Phone.FIRE);
		Phone.until(() -> prev.state == 2);
		assertEquals(Arrays.asList(tags(e)), Arrays.asList(tags(prev)));
		assertArrayEquals(row(e, 3), row(prev, 3));

		// Открыть заготовку '.lev' brings the same rows back
		PageEditor lev = start();
		mark(lev, 1);
		Phone.press(Phone.FIRE);
		Phone.enter(lev.host, "c/", "pages/");
		Phone.pick(lev.host, "page.lev");
		Phone.until(() -> lev.host.state.equals("cn") && lev.state == 2);
		assertEquals(Arrays.asList(tags(e)), Arrays.asList(tags(lev)));
		assertArrayEquals(row(e, 1), row(lev, 1));

		// Отмена goes back to the start screen
		PageEditor none = start();
		mark(none, menu(none).size() - 1);
		Phone.press(Phone.FIRE);
		Phone.until(() -> none.host.state.equals("m"));
	}

	@Test
	public void rowsEditedWithStoredValues() throws Exception {
		PageEditor e = create();
		// Texts "Т" and "" with choices 2 and 1 are stored as {"p", "right", "Т", "", "no"}:
		// choice index 2 gives right alignment and index 1 gives "no".
		add(e, 0, 0, new String[] {"Т", ""}, 2, 1);
		add(e, 1, 2, new String[] {"текст", "http://x.ru", ""}, 1);

		// FIRE opens the stored values; OK keeps them, the right alignment included
		Form f = edit(e, 1);
		assertEquals(2, ((ChoiceGroup) f.get(0)).getSelectedIndex());
		assertEquals(1, ((ChoiceGroup) f.get(3)).getSelectedIndex());
		close(e, "OK");
		assertArrayEquals(new String[] {"p", "right", "Т", "", "no"}, row(e, 1));

		f = edit(e, 2);
		assertEquals("http://x.ru", ((TextField) f.get(1)).getString());
		assertEquals("a break turned off stays off", 1, ((ChoiceGroup) f.get(3)).getSelectedIndex());
		Phone.fill("", " ");
		close(e, "Отмена");
		assertEquals("http://x.ru", row(e, 2)[2]);
		edit(e, 2);
		// On OK the empty text is stored as "click" and the blank address " " as "/".
		Phone.fill("", " ");
		close(e, "OK");
		assertArrayEquals(new String[] {"ex", "click", "/", "", ""}, row(e, 2));

		// the page's properties
		edit(e, 0);
		// Nulls skip a field; baseName turns "My Page!.xhtml" into "MyPage", without the space,
		// the "!" or the extension.
		Phone.fill("My Page!.xhtml", "сайт", "Моя", null, "", null, "1a", null, null, "");
		close(e, "OK");
		assertEquals("MyPage", e.baseName());
		assertEquals("16", row(e, 0)[7]);
		assertEquals("12", row(e, 0)[10]);
		String x = e.buildXhtml();
		// the page is well-formed XML, the keywords in their meta tag
		javax.xml.parsers.DocumentBuilderFactory xml = javax.xml.parsers.DocumentBuilderFactory.newInstance();
		// Turning off external DTD loading lets the parser read a page with a doctype without
		// fetching the DTD; parse still fails on XML that is not well-formed.
		xml.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		org.w3c.dom.Element meta = (org.w3c.dom.Element) xml.newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(x.getBytes())).getElementsByTagName("meta").item(1);
		assertEquals("keywords", meta.getAttribute("name"));
		assertEquals("сайт", meta.getAttribute("content"));
		assertTrue(x.contains("<title>" + e.host.toUtf8("Моя") + "</title>"));
	}

	@Test
	public void rowsMovedAndRemoved() throws Exception {
		PageEditor e = create();
		add(e, 0, 0, new String[] {"", ""});
		// Also added after row 0, so hc lands before p.
		add(e, 0, 1, new String[] {"x"});
		add(e, 2, 5, new String[] {""});
		assertEquals(Arrays.asList("met", "hc", "p", "jshel"), Arrays.asList(tags(e)));
		assertEquals("Empty message", row(e, 3)[1]);

		// LEFT opens a row menu whose row 1 moves the row up, row 2 moves it down and row 3
		// removes it; here p at row 2 goes up to row 1.
		pick(e, 2, Phone.LEFT, 1);
		assertEquals(Arrays.asList("met", "p", "hc", "jshel"), Arrays.asList(tags(e)));
		pick(e, 1, Phone.LEFT, 1);
		pick(e, 3, Phone.LEFT, 2);
		assertEquals("row 1 stays below the properties, the last row stays last",
				Arrays.asList("met", "p", "hc", "jshel"), Arrays.asList(tags(e)));
		pick(e, 1, Phone.LEFT, 2);
		assertEquals(Arrays.asList("met", "hc", "p", "jshel"), Arrays.asList(tags(e)));
		pick(e, 2, Phone.LEFT, 3);
		assertEquals(Arrays.asList("met", "hc", "jshel"), Arrays.asList(tags(e)));

		// LEFT on the first row asks to save; Отмена keeps editing
		pick(e, 0, Phone.LEFT, 0);
		Phone.until(() -> e.state == 2);
		assertEquals("cn", e.host.state);
	}
}
