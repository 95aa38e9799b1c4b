import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class FileJobsTest {
	/** Opens main menu row k, enters c/folder/ and runs the job there. */
	static FileScanner run(int k, String folder, String... form) throws Exception {
		BookCanvas c = Phone.open(k);
		Phone.enter(c, "c/", folder + "/");
		return job(c, form);
	}

	/** Fills the job's form in the listed folder and waits until the job is done. */
	static FileScanner job(BookCanvas c, String... form) {
		Phone.press(Phone.MENU);
		Phone.fill(form);
		Phone.soft("OK");
		Phone.until(() -> c.fileScaner != null && c.fileScaner.done);
		return c.fileScaner;
	}

	@Test
	public void replaceInEveryFileOfFolder() throws Exception {
		File d = Phone.folder("rep", "a.txt", "Привет мир. Привет всем.", "b.txt", "ничего", "sub/x.txt", "Привет");
		FileScanner j = run(1, "rep", "Привет", "Пока");
		assertEquals(2, j.checked);
		assertEquals(2, j.changes);
		assertEquals(1, j.skipped);
		assertEquals("Пока мир. Пока всем.", Phone.text(new File(d, "a.txt")));
		assertEquals("ничего", Phone.text(new File(d, "b.txt")));
		assertEquals("Привет", Phone.text(new File(d, "sub/x.txt")));

		// An empty first field goes back to the menu and changes nothing
		BookCanvas c = Phone.open(1);
		Phone.until(() -> c.folderList != null);
		Phone.press(Phone.MENU);
		Phone.fill("", "x");
		Phone.soft("OK");
		assertEquals("", c.state);
		assertEquals("Пока мир. Пока всем.", Phone.text(new File(d, "a.txt")));
	}

	@Test
	public void cutLinksToAddress() throws Exception {
		File d = Phone.folder("lnk",
				"a.html", "x <a href=\"http://spam.ru/1\">купи</a> и <a href=\"http://ok.ru\">ok</a> y",
				"b.html", "<abbr title=\"spam.ru\">S</abbr>",
				"c.html", "<A HREF=\"http://spam.ru\">s</A>!");
		FileScanner j = run(2, "lnk", "spam.ru");
		assertEquals(3, j.checked);
		assertEquals(2, j.changes);
		assertEquals(1, j.skipped);
		assertEquals("x  и <a href=\"http://ok.ru\">ok</a> y", Phone.text(new File(d, "a.html")));
		assertEquals("<abbr title=\"spam.ru\">S</abbr>", Phone.text(new File(d, "b.html")));
		assertEquals("!", Phone.text(new File(d, "c.html")));
	}

	@Test
	public void alertWhenFileSystemMissing() throws Exception {
		String home = System.getProperty("user.home");
		BookCanvas c = Phone.menu();
		// as on a fresh start, with no folder listed yet
		c.path = "";
		c.pathROOT = "";
		c.folderList = null;
		System.setProperty("user.home", "/dev/null");
		try {
			Phone.open(1);
			Phone.until(() -> c.state.equals("aler"));
			assertEquals("ФС не доступна", c.alert[1]);
		} finally {
			System.setProperty("user.home", home);
		}
		Phone.press(Phone.MENU);
		assertEquals("", c.state);
	}
}
