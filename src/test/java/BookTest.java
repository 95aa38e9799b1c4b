/*
 * Runs the stub book service as a separate java process on a free port, points book.url at it,
 * then drives the emulated phone through the book form and checks the service's one-line answer
 * and the jar it writes under target/books. The cases are a book from a picked .txt, one from a
 * URL, a rejected ftp address, and an address where nothing listens.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BookTest {
	static Process service;
	static int port;
	static File books = new File("target/books");

	static int freePort() throws Exception {
		// Port 0 lets the system pick an unused port; closing the socket frees it, so the caller
		// can bind it next or leave it unbound on purpose.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeClass
	public static void startService() throws Exception {
		port = freePort();
		// Starts the single-file source program with the port and the output folder as arguments;
		// inheritIO sends its output to the test log.
		service = new ProcessBuilder("java", "stubs/BookService.java", "" + port, books.getPath()).inheritIO().start();
		// Waits until the port accepts a connection, so the first POST is not refused while the
		// service is still starting.
		Phone.until(() -> {
			try (Socket s = new Socket("localhost", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		// Set only once the service answers; a BookClient built with an empty address reads this
		// property.
		System.setProperty("book.url", "http://localhost:" + port + "/book");
	}

	@AfterClass
	public static void stopService() {
		service.destroy();
	}

	static String entry(ZipFile z, String name) throws Exception {
		// Entries are decoded as Cp1251, the same charset Phone.folder writes the test files in.
		return new String(z.getInputStream(z.getEntry(name)).readAllBytes(), "Cp1251");
	}

	/** Sends the book form and waits for the service's answer. */
	static BookClient send(BookCanvas c, String... fields) {
		Phone.fill(fields);
		Phone.soft("OK");
		Phone.until(() -> c.bj != null && c.bj.done);
		return c.bj;
	}

	@Test
	public void bookFromOwnText() throws Exception {
		File d = Phone.folder("bk", "kniga.txt", "Вступление. Глава один. Глава два.");
		BookCanvas c = Phone.open(3);
		Phone.mark(() -> c.listOfFiles, 0);
		Phone.press(Phone.FIRE);
		Phone.enter(c, "c/", "bk/");
		Phone.pick(c, "kniga.txt");
		BookClient b = send(c, "kniga", "Моя книга", "Глава", "Начало/Первая", "");
		// The text holds "Глава" twice, so it splits into an intro and two chapters: the answer
		// names the jar followed by 3, and 2.txt is the first chapter.
		assertEquals("http://localhost:" + port + "/kniga.jar 3", b.status);
		assertTrue(b.traffic > 0);
		try (JarFile z = new JarFile(new File(books, "kniga.jar"))) {
			assertEquals("Начало\nПервая\n3\n", entry(z, "list.txt"));
			assertEquals("Глава один. ", entry(z, "2.txt"));
			assertEquals("Моя книга", z.getManifest().getMainAttributes().getValue("Book-Title"));
		}

		// The next picker opens on the .txt's folder, and its job runs there
		Phone.open(1);
		Phone.until(() -> c.folderList != null);
		assertTrue(c.path, c.path.endsWith("/c/bk/"));
		FileJobsTest.job(c, "Глава", "Часть");
		assertEquals("Вступление. Часть один. Часть два.", Phone.text(new File(d, "kniga.txt")));
	}

	@Test
	public void bookFromUrl() throws Exception {
		books.mkdirs();
		java.nio.file.Files.write(new File(books, "web.txt").toPath(), "Глава А. Глава Б. Глава В.".getBytes("Cp1251"));
		BookCanvas c = Phone.open(3);
		Phone.mark(() -> c.listOfFiles, 1);
		Phone.press(Phone.FIRE);
		BookClient b = send(c, "web", "Т", "http://localhost:" + port + "/web.txt", "Глава", "", "");
		assertEquals("http://localhost:" + port + "/web.jar 3", b.status);

		Phone.open(3);
		Phone.mark(() -> c.listOfFiles, 1);
		Phone.press(Phone.FIRE);
		Phone.fill("web", "Т", "ftp://localhost/web.txt");
		Phone.soft("OK");
		assertEquals("aler", c.state);
		assertEquals("Неверный URL", c.alert[1]);
	}

	@Test
	public void stoppedServiceShowsError() throws Exception {
		String url = System.getProperty("book.url");
		System.setProperty("book.url", "http://localhost:" + freePort() + "/book");
		try {
			BookCanvas c = Phone.open(3);
			Phone.mark(() -> c.listOfFiles, 1);
			Phone.press(Phone.FIRE);
			BookClient b = send(c, "x", "Т", "http://localhost:" + port + "/web.txt");
			assertTrue(b.status, b.status.startsWith("Ошибка"));
		} finally {
			System.setProperty("book.url", url);
		}
	}
}
