import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Java-книга: the form's fields, and for "Свой текст" the picked .txt as field text, go by HTTP
 * POST to the book service, whose one-line answer ends up in status. The first argument of the
 * constructors is the service's address; "" takes the setting book.url, a system property that
 * the start command sets.
 */
public class BookClient implements Runnable {
	// Строка состояния
	public String status = "Подготовка...";
	// Байт отправлено и получено
	public int traffic = 0;
	// Готово
	public boolean done = false;

	String url;
	String[] book;
	String name;
	String path;

	public BookClient(final String url, final String[] book, final String name) {
		this(url, book, name, null);
	}

	public BookClient(final String url, final String[] book, final String name, final String path) {
		this.url = (url.length() > 0) ? url : System.getProperty("book.url");
		this.book = book;
		this.name = name;
		this.path = path;
	}

	public final void start() {
		new Thread(this).start();
	}

	public final void run() {
		HttpConnection hc = null;
		try {
			final StringBuffer sb = new StringBuffer();
			for (int k = 0; k < book.length; k++) {
				final int e = book[k].indexOf('=') + 1;
				sb.append(k > 0 ? "&" : "").append(book[k].substring(0, e)).append(encode(book[k].substring(e).getBytes()));
			}
			if (path != null) {
				final FileConnection fc = (FileConnection) Connector.open(path, Connector.READ);
				sb.append("&text=").append(encode(FileScanner.readAll(fc.openInputStream())));
				fc.close();
			}
			final byte[] data = sb.toString().getBytes();

			status = "Соединение...";
			hc = (HttpConnection) Connector.open(url);
			hc.setRequestMethod(HttpConnection.POST);
			hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			final OutputStream os = hc.openOutputStream();
			status = "Отправка: " + name;
			for (int k = 0; k < data.length; k += 512) {
				final int n = Math.min(512, data.length - k);
				os.write(data, k, n);
				traffic += n;
			}
			os.close();
			status = "Ожидание ответа...";
			final byte[] answer = FileScanner.readAll(hc.openInputStream());
			traffic += answer.length;
			status = new String(answer).trim();
		} catch (final Exception e) {
			status = "Ошибка: " + e.getMessage();
		}
		try {
			if (hc != null) {
				hc.close();
			}
		} catch (final Exception e) {
		}
		done = true;
	}

	// Каждый байт как %XX
	private String encode(final byte[] b) {
		final StringBuffer sb = new StringBuffer();
		for (int k = 0; k < b.length; k++) {
			sb.append('%').append(Integer.toHexString(0x100 | (b[k] & 0xFF)).substring(1));
		}
		return sb.toString();
	}
}
