import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Файловая система телефона (JSR-75). FileScanner(path) lists a folder, "" or root listing the
 * roots. Mode 1 replaces a with b in every file of folder path, mode 2 cuts each link to address
 * a out of them, both on their own thread; mode 3 writes b to the file a, mode 4 reads the file a
 * into text.
 */
public class FileScanner implements Runnable {
	// Адрес, под которым лежат корни
	public String root = "file:///";
	// Имена в папке, у папок в конце "/"
	public String[] names = {};
	// Список готов
	public boolean listed = false;
	// Файловая система доступна
	public boolean available = true;
	// Работа закончена
	public boolean done = false;
	// Проверено файлов, файл в работе, замен, пропущено файлов
	public int checked = 0;
	public String current = "";
	public int changes = 0;
	public int skipped = 0;
	// Прочитанный файл
	public String text = "";

	String path = "";
	String a, b;
	int mode = 0;

	public FileScanner() {
	}

	public FileScanner(final String path) {
		this.path = path;
	}

	public FileScanner(final String path, final String a, final String b, final int mode) {
		this.path = path;
		this.a = a;
		this.b = b;
		this.mode = mode;
	}

	public final void start() {
		if (mode == 1 || mode == 2) {
			new Thread(this).start();
		} else {
			run();
		}
	}

	public final void run() {
		try {
			if (mode == 0) {
				names = list(path);
				listed = true;
			} else if (mode == 3) {
				write(a, b);
			} else if (mode == 4) {
				text = read(a);
			} else {
				final String[] files = list(path);
				for (int k = 0; k < files.length; k++) {
					if (files[k].endsWith("/")) {
						continue;
					}
					current = files[k];
					final String t = read(path + current);
					final int s = changes;
					final String r = (mode == 1) ? replace(a, b, t) : cut(t);
					checked++;
					if (changes == s) {
						skipped++;
					} else {
						write(path + current, r);
					}
				}
			}
			done = true;
		} catch (final Throwable e) {
			System.out.println("FileScanner " + e);
			available = false;
		}
	}

	// Каждое pattern в in заменяется на with
	public final String replace(final String pattern, final String with, String in) {
		int k = 0;
		while ((k = in.indexOf(pattern, k)) > -1) {
			in = in.substring(0, k) + with + in.substring(k + pattern.length());
			k += with.length();
			changes++;
		}
		return in;
	}

	// Вырезает целиком каждую ссылку <a ...>...</a> на адрес a
	private String cut(String t) {
		String low = t.toLowerCase();
		int k = 0;
		while ((k = low.indexOf("<a", k)) > -1) {
			final int e = low.indexOf('>', k);
			final int end = (e < 0) ? -1 : low.indexOf("</a>", e);
			if (end < 0) {
				break;
			}
			if (low.charAt(k + 2) <= ' ' && t.substring(k, e).indexOf(a) > -1) {
				t = t.substring(0, k) + t.substring(end + 4);
				low = low.substring(0, k) + low.substring(end + 4);
				changes++;
			} else {
				k = e;
			}
		}
		return t;
	}

	private String[] list(final String p) throws IOException {
		final Vector v = new Vector();
		final Enumeration e;
		FileConnection fc = null;
		if (p.length() == 0 || p.equals(root)) {
			e = FileSystemRegistry.listRoots();
		} else {
			fc = (FileConnection) Connector.open(p, Connector.READ);
			e = fc.list();
		}
		while (e.hasMoreElements()) {
			v.addElement(e.nextElement());
		}
		if (fc != null) {
			fc.close();
		}
		final String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	private String read(final String url) throws IOException {
		final FileConnection fc = (FileConnection) Connector.open(url, Connector.READ);
		final byte[] b = readAll(fc.openInputStream());
		fc.close();
		return new String(b);
	}

	// Читает поток до конца и закрывает его
	static byte[] readAll(final InputStream is) throws IOException {
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		final byte[] buf = new byte[1024];
		int n;
		while ((n = is.read(buf)) > 0) {
			os.write(buf, 0, n);
		}
		is.close();
		return os.toByteArray();
	}

	private void write(final String url, final String text) throws IOException {
		final FileConnection fc = (FileConnection) Connector.open(url, Connector.READ_WRITE);
		if (fc.exists()) {
			fc.truncate(0);
		} else {
			fc.create();
		}
		final OutputStream os = fc.openOutputStream();
		os.write(text.getBytes());
		os.close();
		fc.close();
	}
}
