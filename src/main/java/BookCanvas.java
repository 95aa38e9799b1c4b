/*
 * Runs a small multi-tool phone app as one full-screen canvas driven by a string-keyed state
 * machine. startThread's loop calls repaint every delay milliseconds, and paint picks what to draw
 * from state: the main menu, colour picker, folder browsers, batch-replace progress, text reader,
 * book builder and page editor. Key handlers set moveX, moveY and fire, which paint and the lists
 * read. handleSelect and commandAction change state and path and null out helpers so that the next
 * paint rebuilds them. Background FileScanner and BookClient threads are polled through their
 * public fields on later repaints, and pictures come from byte ranges of the bundled r.dat.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * This canvas is passed as the listener to every MenuList it builds, and handleSelect(pos) turns a
 * chosen row into the next state for the current state.
 */
public class BookCanvas extends Canvas implements Runnable, CommandListener, ListListener {
    public Command exitCommand;
    /**
     * Added to the canvas and also fired by keyPressed for key -7; commandAction treats it as OK
     * in the folder and save screens and as "back to main menu" elsewhere.
     */
    public Command menuCommand;

    /**
     * A new instance is made with each form, and commandAction compares commands by reference, so
     * only the most recent OK instance matches.
     */
    public Command okCommand;
    public Command cancelCommand;

	// Сдвиг объекта по оси X за один цикл
	public int moveX = 0;
	// Сдвиг объекта по оси Y за один цикл
	public int moveY = 0;
	// Да/нет для стрельбы
	public int fire = 0;

	// Последняя нажатая клавиша
	public int lastKey = -1;

	// Размеры экрана
	int width, height;

	// Задержка, для регулировки скорости
	int delay = 40;

	int[] t = new int[2];

	boolean exit = false;

	// Флаг для однократной перерисовки фона
	boolean full = false;

	/**
	 * Starts at "m", so the first screen is only the red Menu bar until menuCommand switches to ""
	 * (main menu). Every check compares with equals.
	 */
	String state = "m";

	/**
	 * path is the current folder and ends in "/" whenever it names a folder; pathROOT is taken
	 * from the first listing and goUpFolder never climbs above it.
	 */
	String path = "";
	String pathROOT = "";

	/**
	 * Names from the last listing; list row 0 is "../", so row pos maps to filesList[pos - 1].
	 */
	String[] filesList;

	/**
	 * Title and message drawn by the aler state.
	 */
	String[] alert = new String[2];

	// Главный класс
	A midlet;

	// Список
	MenuList menuList;

	// Список
	MenuList folderList;

	/**
	 * The two-row text-source list of the jb state, 60 px tall.
	 */
	MenuList listOfFiles;

	FileScanner fileScaner;

	PageEditor cn;

	// Картинки из r.dat
	Image[] im = new Image[4];

	int i = 0;

	ColorPicker colorPicker;
	TextReader Rsp;
	Graphics gra;

	// JBook
	BookClient bj;
	Form form;

	TextField bookNameF;
	TextField bookTitle;
	TextField bookURL;

	TextField bookDelim;
	TextField bookNSh;
	TextField bookSite;

	int mf[] = new int[3];

	/**
	 * Full-screen mode is set before reading getHeight and getWidth so the stored sizes are those
	 * of the full screen.
	 */
	public BookCanvas(final A midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		this.height = getHeight();
		this.width = getWidth();

		menuCommand = new Command("Меню", Command.CANCEL, 0);
		addCommand(menuCommand);

		setCommandListener(this);
	}

	public final int getFire() {
		return fire;
	}

	public final int getMoveY() {
		return moveY;
	}

	/**
	 * Never ends. In state rd it repaints only while moveY is non-zero, that is while an up or
	 * down key is held, because keyReleased clears moveY. Every other state repaints each cycle,
	 * which is what lets paint poll background scanners and clients.
	 */
	public final void run() {
		while (true) {
			if (state.equals("rd")) {
				if (moveY == 0) {

				} else {
					repaint();
				}
			} else {
				repaint();
			}

			// Пауза на "delay" миллисекунд
			try {
				Thread.sleep(delay);
			} catch (final InterruptedException e) {

			}
		}
	}

	/**
	 * Must be called for anything to be drawn after the first paint; each call starts another
	 * repaint loop.
	 */
	public final void startThread() {
		final Runnable r = this;
		final Thread t = new Thread(r);
		t.start();
	}

	public final void paint(final Graphics g) {
		// This paint's Graphics is kept in gra for drawBack, showFileList and the alert, which
		// draw only from paint.
		gra = g;
		// Если требуется перерисовать фон
		if (full) {
			drawBack();
			full = false;
		}
		// Главное меню
		if (state.equals("")) {

			// Built lazily and capped at 240 px wide. commandAction sets menuList to null on every
			// command, so the menu is rebuilt when state next becomes "".
			if (menuList == null) {

				final String[] items = {"Подбор цвета",
					"Автозамена в файлах",
					"Вырезание ссылок",
					"Создать java-книгу",
					"Помощь",
					"FAQ по книге",
					"xHTML конструктор",
					"FAQ по конструктору",
					"Вам письмо",
					"Выход"};
				if (width > 240) {
					menuList = new MenuList(items, 240, height, this);
				} else {
					menuList = new MenuList(items, width, height, this);
				}

				menuList.setTitle("Мастеру 3");
				menuList.showSelected();

				menuList.wrapAround();
				// Makes the next paint redraw the background before the list.
				full = true;
			}
			menuList.paint(g);
		}

		// moveX is cleared after each update, so a left or right press moves the picker once,
		// while moveY stays set until the key is released.
		if (state.equals("cr")) {
			if (colorPicker == null) {
				colorPicker = new ColorPicker(g, width, height);
			}

			colorPicker.update(moveX, moveY);
			moveX = 0;
		}

		// Если необходимо отобразить список файлов
		if (state.equals("fs")) {
			// A scanner whose done is false is dropped, so the listing is rebuilt on this pass.
			if (fileScaner != null) {
				if (fileScaner.done) {
				} else {
					fileScaner = null;
				}
			}

			// On the first pass the scan is started; later passes poll available and listed until
			// the list can be built. If the file system is unavailable, showAlert switches state
			// to aler for this same paint, and a fire press seen on this pass also drops the
			// scanner and returns to the main menu.
			if (folderList == null) {
				fire = 0;

				final String[] items = {};

				if (fileScaner == null) {
					fileScaner = new FileScanner(path);
					fileScaner.start();
					exit = true;
				}
				if (fileScaner.available == true) {

				} else {
					showAlert("Ошибка", "ФС не доступна");
				}

				if (fileScaner.listed == true) {

					// The list is 15 px shorter than the screen to leave room for the OK bar drawn
					// below it.
					final String[] items2 = {"../"};
					if (width > 240) {
						folderList = new MenuList(items2, 240, height - 15, this);
					} else {
						folderList = new MenuList(items2, width, height - 15, this);
					}

					// The first scan runs with path still empty; its root then becomes both
					// pathROOT and path.
					if (pathROOT.length() == 0) {
						pathROOT = fileScaner.root;
						path = pathROOT;
					}
					filesList = fileScaner.names;
					for (int i = 0; i < filesList.length; i++) {
						folderList.add(filesList[i]);
					}
					folderList.setTitle("Войдите в нужную папку");
					folderList.wrapAround();
					// Slows repainting to 60 ms once the listing is shown.
					delay = 60;
					g.setColor(255, 255, 255);
					g.fillRoundRect(0, 0, width, height, 3, 3);
				} else {

					if (fileScaner.available == true) {

					} else {
						showAlert("Ошибка", "ФС не доступна");
						if (fire == 1) {
							fileScaner = null;
							state = "";
							Display display = Display.getDisplay(midlet);
							display.setCurrent(this);
						}
					}
				}
			}
			// The OK label matches menuCommand, which in this state opens the word-replace form.
			if (folderList != null) {
				folderList.paint(g);
				g.setColor(200, 0, 0);
				g.fillRoundRect(0, height - 15, width, 15, 3, 3);
				g.setColor(255, 255, 255);
				g.drawString("OK", width - 30, height - 15, Graphics.LEFT | Graphics.TOP);
			}
		}

		// Same browsing as fs; here menuCommand opens the link-removal form instead.
		if (state.equals("fs2")) {
			if (fileScaner != null) {
				if (fileScaner.done) {
				} else {
					fileScaner = null;
				}
			}

			if (folderList == null) {
				fire = 0;

				final String[] items = {};

				if (fileScaner == null) {
					fileScaner = new FileScanner(path);
					fileScaner.start();
					exit = true;
				}
				if (fileScaner.available == true) {

				} else {
					showAlert("Ошибка", "ФС не доступна");
				}

				if (fileScaner.listed == true) {

					final String[] items2 = {"../"};
					if (width > 240) {
						folderList = new MenuList(items2, 240, height - 15, this);
					} else {
						folderList = new MenuList(items2, width, height - 15, this);
					}
					if (pathROOT.length() == 0) {
						pathROOT = fileScaner.root;
						path = pathROOT;
					}
					filesList = fileScaner.names;
					for (int i = 0; i < filesList.length; i++) {
						folderList.add(filesList[i]);
					}
					folderList.setTitle("Войдите в нужную папку");
					folderList.wrapAround();
					delay = 60;
					g.setColor(255, 255, 255);
					g.fillRoundRect(0, 0, width, height, 3, 3);
				} else {

					if (fileScaner.available == true) {

					} else {
						showAlert("Ошибка", "ФС не доступна");
						if (fire == 1) {
							fileScaner = null;
							state = "";
							Display display = Display.getDisplay(midlet);
							display.setCurrent(this);
						}
					}
				}
			}
			if (folderList != null) {
				folderList.paint(g);
				g.setColor(200, 0, 0);
				g.fillRoundRect(0, height - 15, width, 15, 3, 3);
				g.setColor(255, 255, 255);
				g.drawString("OK", width - 30, height - 15, Graphics.LEFT | Graphics.TOP);
			}
		}

		// okCommand clears fileScaner, so one mode-1 scanner is started with the word and its
		// replacement from the dm.1 form. Its checked, current, changes and skipped counters are
		// then redrawn every repaint, 20 px apart from the bottom.
		if (state.equals("delst")) {
			if (fileScaner == null) {
				fileScaner = new FileScanner(path, bookNameF.getString(), bookTitle.getString(), 1);
				fileScaner.start();
			}
			g.setColor(0, 0, 255);
			g.fillRoundRect(0, 0, width, height, 3, 3);
			g.setColor(255, 255, 255);
			g.drawString("Проверено: " + fileScaner.checked, 3, height - 120, Graphics.LEFT | Graphics.TOP);
			g.drawString(fileScaner.current, 3, height - 100, Graphics.LEFT | Graphics.TOP);
			g.drawString("Заменено: " + fileScaner.changes, 3, height - 80, Graphics.LEFT | Graphics.TOP);
			g.drawString("Пропущено: " + fileScaner.skipped, 3, height - 60, Graphics.LEFT | Graphics.TOP);
		}

		// Same as delst but mode 2 with only the link URL and an empty replacement.
		if (state.equals("delex")) {
			if (fileScaner == null) {
				fileScaner = new FileScanner(path, bookNameF.getString(), "", 2);
				fileScaner.start();
			}
			g.setColor(0, 0, 255);
			g.fillRoundRect(0, 0, width, height, 3, 3);
			g.setColor(255, 255, 255);
			g.drawString("Проверено: " + fileScaner.checked, 3, height - 120, Graphics.LEFT | Graphics.TOP);
			g.drawString(fileScaner.current, 3, height - 100, Graphics.LEFT | Graphics.TOP);
			g.drawString("Вырезано: " + fileScaner.changes, 3, height - 80, Graphics.LEFT | Graphics.TOP);
			g.drawString("Пропущено: " + fileScaner.skipped, 3, height - 60, Graphics.LEFT | Graphics.TOP);
		} else if (state.equals("rd")) {
			g.setColor(255, 255, 255);
			g.fillRoundRect(0, 0, width, height, 3, 3);
			g.setColor(0, 0, 0);

			// The reader gets moveY as its step, and the screen is cleared white each time it is
			// redrawn.
			if (Rsp != null) {
				Rsp.paint(g, moveY);
			}
		} else if (state.equals("jb")) {

			// The two rows lead to jb0.1 (pick a local .txt) and jb1.1 (URL form) in handleSelect.
			if (listOfFiles == null) {
				final String[] items = {"Свой текст", "Укажу url файла.txt"};
				if (width > 240) {
					listOfFiles = new MenuList(items, 240, 60, this);
				} else {
					listOfFiles = new MenuList(items, width, 60, this);
				}
				listOfFiles.setTitle("Нахождение текста");
				listOfFiles.wrapAround();
			}
			listOfFiles.paint(g);
		} else if (state.equals("jb1.2")) {
			g.setColor(255, 255, 255);
			g.fillRoundRect(0, 0, width, height, 3, 3);

			g.setColor(0, 0, 0);
			g.drawString(bj.status, 3, height - 120, Graphics.LEFT | Graphics.TOP);

			// Integer division reports whole kilobytes, for example 5000 bytes as 4 kb.
			if (bj.traffic > 0) {
				g.drawString("Траф: " + (bj.traffic / 1024) + " kb", 3, height - 100, Graphics.LEFT | Graphics.TOP);
			}

			if (bj.done == true) {

			} else {
				// Centres a 140 px bar of 20 cells of 7 px each; on a 176 px screen x is (176 -
				// 140) / 2 = 18.
				int x = (width - 140) / 2;

				// The first pass only loads the pictures: bytes 0 to 21809 are read, and the two
				// images are cut at 21463 and 21636, each 173 bytes long. Drawing starts on the
				// next pass.
				if (im[1] == null) {
					// Смещения картинок индикатора загрузки в r.dat
					int[] rTown = { 10152, 21463, 21636, 21809 };
					byte[] RA = this.readResource("r.dat", 0, rTown[3]);
					im[1] = Image.createImage(RA,
											  rTown[1],
											  rTown[2] - rTown[1]);

					im[2] = Image.createImage(RA,
											  rTown[2],
											  rTown[3] - rTown[2]);
				} else {
					// Twenty plain cells are drawn and then the highlight cell at i * 7; i
					// advances one cell per repaint and wraps from 20 to 0, so the highlight walks
					// across the bar.
					for (int ii = 0; ii < 20; ii++) {
						g.drawImage(im[2], x + (ii * 7), height - 30, Graphics.LEFT | Graphics.TOP);
					}
					g.drawImage(im[1], x + (i * 7), height - 30, Graphics.LEFT | Graphics.TOP);

					g.drawRoundRect(x, height - 30, 140, 15, 3, 3);

					i++;
					if (i == 20) {
						i = 0;
					}
				}
			}
		} else if (state.equals("m")) {
			// full is set on every pass, so the background is redrawn under the Menu bar each
			// repaint.
			full = true;

			g.setColor(200, 0, 0);
			g.fillRoundRect(0, height - 15, width, 15, 3, 3);
			g.setColor(255, 255, 255);
			g.drawString("Меню", width - 30, height - 15, Graphics.LEFT | Graphics.TOP);
		} else if (state.equals("jb0.1")) {
			// No OK bar here, since choosing a .txt row opens the book form directly.
			showFileList("Выберите файл .txt", false);
		} else if (state.equals("cn")) {
			if (cn == null) {
				cn = new PageEditor(gra, this);
			}

			cn.update();
		} else if (state.equals("savpag")) {
			// The OK bar leads to menuCommand, which writes the page into the folder now in path.
			showFileList("Сохранить страницу", true);
		} else if (state.equals("savpag2")) {

			// State falls back to m at once, so the .lev is made only if fileScaner.done is already
			// true on this repaint.
			state = "m";
			full = true;
			if (fileScaner.done == true) {
				fileScaner = new FileScanner(pathROOT, path + cn.baseName() + ".lev", cn.bookmark(), 3);
				fileScaner.start();
				state = "m";
			}
		} else if (state.equals(".lev")) {
			// Choosing a .lev row in handleSelect starts the mode-4 read and moves to .lev2.
			showFileList("Открыть заготовку .lev", false);
		} else if (state.equals(".lev2")) {

			// Stays in .lev2, repainting, until fileScaner.done turns true.
			if (fileScaner.done == true) {
				// On success the editor state cn is shown; otherwise the app falls back to the m
				// screen.
				if (cn.restoreBookmark(fileScaner.text)) {
					cn.showPageList();
					state = "cn";
				} else {
					state = "m";
				}
				full = true;
			}
		} else if (state.equals("aler")) {
			// Drawn in the top 35 px only; menuCommand clears it by returning to the main menu.
			gra.setColor(0, 0, 0);
			gra.fillRoundRect(0, 0, width, 35, 3, 3);
			gra.setColor(255, 255, 0);
			gra.drawString(alert[0], 0, 0, Graphics.LEFT | Graphics.TOP);
			gra.drawString(alert[1], 0, 15, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Shared by jb0.1, savpag and .lev. It follows the fs listing steps, but instead of clearing
	 * the screen itself it sets full so drawBack repaints on the next pass. t is the list title
	 * and pe decides whether the OK bar is drawn.
	 */
	private void showFileList(String t, boolean pe) {
		if (fileScaner != null) {
			if (fileScaner.done) {
			} else {
				fileScaner = null;
			}
		}

		if (folderList == null) {
			fire = 0;

			final String[] items = {};

			if (fileScaner == null) {
				fileScaner = new FileScanner(path);
				fileScaner.start();
				exit = true;
			}
			if (fileScaner.available == true) {

			} else {
				showAlert("Ошибка", "ФС не доступна");
			}

			if (fileScaner.listed == true) {

				final String[] items2 = {"../"};
				if (width > 240) {
					folderList = new MenuList(items2, 240, height - 15, this);
				} else {
					folderList = new MenuList(items2, width, height - 15, this);
				}

				if (pathROOT.length() == 0) {
					pathROOT = fileScaner.root;
					path = pathROOT;
				}
				filesList = fileScaner.names;
				for (int i = 0; i < filesList.length; i++) {
					folderList.add(filesList[i]);
				}
				folderList.setTitle(t);
				folderList.wrapAround();
				delay = 60;
				full = true;
			} else {

				if (fileScaner.available == true) {

				} else {
					showAlert("Ошибка", "ФС не доступна");
					if (fire == 1) {
						fileScaner = null;
						state = "";
						Display display = Display.getDisplay(midlet);
						display.setCurrent(this);
					}
				}
			}
		}

		if (folderList != null) {
			folderList.paint(gra);
			if (pe) {
				gra.setColor(200, 0, 0);
				gra.fillRoundRect(0, height - 15, width, 15, 3, 3);
				gra.setColor(255, 255, 255);
				gra.drawString("OK", width - 30, height - 15, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * Replaces whatever state was active, so the screen that called it is left; menuCommand then
	 * drops fileScaner and bj and returns to the main menu.
	 */
	private void showAlert(final String t, final String m) {
		state = "aler";
		alert[0] = t;
		alert[1] = m;
		full = true;
	}

	/**
	 * Runs only from paint when full is set. The first call loads the background: a screen at
	 * least 240 px wide takes bytes 20773 to 57238 (36465 bytes), a narrower one bytes 0 to 20773.
	 * Later calls reuse the image unless im[0] is cleared, as commandAction does before long jobs.
	 */
	final void drawBack() {

		if (im[0] == null) {
			// Границы фоновых картинок в r.dat: маленькая, затем большая
			int[] rTown = { 20773, 57238 };
			byte[] RA;

			int h = 0;
			int st = 0;

			if (width >= 240) {
				h = rTown[0];
				st = rTown[1] - rTown[0];
			} else {
				h = 0;
				st = rTown[0];
			}

			RA = this.readResource("r.dat", 0, rTown[1]);
			im[0] = Image.createImage(RA, h, st);
			gra.setColor(0, 0, 250);
			gra.fillRoundRect(0, 0, width, height, 3, 3);
		}

		// A screen exactly 240 px wide uses the large picture but gets the blue fill only on the
		// call that loads it.
		if ((width > 240) || (im[0] == null)) {
			gra.setColor(0, 0, 250);
			gra.fillRoundRect(0, 0, width, height, 3, 3);
		}

		if (im[0] != null) {
			gra.drawImage(im[0], 0, 0, Graphics.LEFT | Graphics.TOP);
		}

		// In the editor state, when the first entry of mf is non-zero, the third r.dat part (bytes
		// 57238 to 58897) is loaded once into im[3] and drawn at the position held in the other
		// two entries.
		if (state.equals("cn")) {
			if (mf[0] != 0) {
				if (im[3] == null) {
					byte[] RA = this.load(2);
					im[3] = Image.createImage(RA, 0, RA.length);
				}

				gra.drawImage(im[3], mf[1], mf[2], Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * Always sets full so the next paint redraws the background, and clears fire at the end so the
	 * press that chose the row is not read again by paint.
	 */
	public final void handleSelect(final int pos) {
		full = true;

		if (state.equals("")) {
			if (pos == 0) {
				// The colour picker repaints every 100 ms.
				state = "cr";
				delay = 100;
				Display display = Display.getDisplay(midlet);
				display.setCurrent(this);
			}
			if (pos == 1) {
				state = "fs";
				if (fileScaner != null) {
					fileScaner = null;
				}
			} else if (pos == 2) {
				// folderList is cleared so that the link-removal listing is rebuilt from path.
				state = "fs2";
				delay = 20;
				folderList = null;
				if (fileScaner != null) {
					fileScaner = null;
				}
			} else if (pos == 3) {
				delay = 20;
				state = "jb";
			} else if (pos == 4) {
				// Rows 4, 5, 7 and 8 each open a fresh TextReader sized to the screen on 0.dat,
				// 1.dat, 2.dat or 3.dat.
				state = "rd";
				delay = 20;
				if (Rsp != null) {
					Rsp = null;
				}

				Rsp = new TextReader();
				Rsp.width = width;
				Rsp.height = height;

				Rsp.load("0.dat", 60);
			} else if (pos == 5) {
				state = "rd";
				delay = 20;
				if (Rsp != null) {
					Rsp = null;
				}
				Rsp = new TextReader();
				Rsp.width = width;
				Rsp.height = height;
				Rsp.load("1.dat", 60);
			} else if (pos == 6) {
				state = "cn";
			} else if (pos == 7) {
				state = "rd";
				delay = 20;
				if (Rsp != null) {
					Rsp = null;
				}
				Rsp = new TextReader();
				Rsp.width = width;
				Rsp.height = height;
				Rsp.load("2.dat", 60);
			} else if (pos == 8) {
				state = "rd";
				delay = 20;
				if (Rsp != null) {
					Rsp = null;
				}
				Rsp = new TextReader();
				Rsp.width = width;
				Rsp.height = height;
				Rsp.load("3.dat", 60);
			} else if (pos == menuList.size() - 1) {
				midlet.destroyApp(false);
				midlet.notifyDestroyed();
			}
		} else if (state.equals("fs")) {
			// Row 0 goes up one folder unless already at pathROOT. Any other row descends only
			// into a name ending in "/", for example "root/" plus "books/" gives "root/books/".
			// Clearing folderList and fileScaner makes paint rescan either way.
			if (pos == 0) {
				if (!path.equals(pathROOT)) {
					goUpFolder();
					folderList = null;
					fileScaner = null;
				}
			} else {
				// Searching for "/" from the last index finds it only when the name ends with it.
				if (filesList[pos - 1].indexOf("/", filesList[pos - 1].length() - 1) > -1) {
					path += filesList[pos - 1];
				}
				folderList = null;
				fileScaner = null;
			}
		} else if (state.equals("fs2")) {
			if (pos == 0) {
				if (!path.equals(pathROOT)) {
					goUpFolder();
					folderList = null;
					fileScaner = null;
				}
			} else {
				if (filesList[pos - 1].indexOf("/", filesList[pos - 1].length() - 1) > -1) {
					path += filesList[pos - 1];
				}
				folderList = null;
				fileScaner = null;
			}
		} else if (state.equals("jb")) {
			if (pos == 0) {
				state = "jb0.1";
			} else if (pos == 1) {
				// The form's OK goes to commandAction's jb1.1 branch, which reads all six fields.
				state = "jb1.1";
				form = new Form("Параметры книги");
				bookNameF = new TextField("Имя книги:", "jbook", 20, 0);
				bookTitle = new TextField("Заголовок в меню:", "Содержание", 30, 0);
				bookURL = new TextField("URL текстового файла:", "http://", 80, 0);

				bookDelim = new TextField("Делитель текста на части:", "Глава", 20, 0);
				bookNSh = new TextField("Названия глав (частей):", "", 300, 0);
				bookSite = new TextField("URL вашего сайта (необязательно):", "", 50, 0);

				form.append(bookNameF);
				form.append(bookTitle);
				form.append(bookURL);

				form.append(bookDelim);
				form.append(bookNSh);
				form.append(bookSite);

				cancelCommand = new Command("Отмена", Command.BACK, 0);
				okCommand = new Command("OK", Command.OK, 0);

				form.addCommand(cancelCommand);
				form.addCommand(okCommand);
				form.setCommandListener(this);

				Display display = Display.getDisplay(midlet);
				display.setCurrent(form);
			}
		} else if (state.equals("jb0.1")) {
			if (pos == 0) {
				if (!path.equals(pathROOT)) {
					goUpFolder();
					folderList = null;
					fileScaner = null;
				}
			} else {
				if (filesList[pos - 1].indexOf("/", filesList[pos - 1].length() - 1) > -1) {
					path += filesList[pos - 1];
					folderList = null;
					fileScaner = null;

				} else if (filesList[pos - 1].indexOf(".txt", filesList[pos - 1].length() - 4) > -1) {
					state = "jb0.2";
					path += filesList[pos - 1];
					form = new Form("Параметры книги");

					bookNameF = new TextField("Имя книги:", "jbook", 20, 0);
					bookTitle = new TextField("Заголовок в меню:", "Содержание", 30, 0);
					bookURL = new TextField("URL текстового файла:", "http://", 80, 0);

					bookDelim = new TextField("Делитель текста на части:", "Глава", 20, 0);
					bookNSh = new TextField("Названия глав (частей):", "", 300, 0);
					bookSite = new TextField("URL вашего сайта (необязательно):", "", 50, 0);

					// bookURL is created but not appended, since this form is for a local file.
					form.append(bookNameF);
					form.append(bookTitle);
					form.append(bookDelim);
					form.append(bookNSh);
					form.append(bookSite);

					cancelCommand = new Command("Отмена", Command.BACK, 0);
					okCommand = new Command("OK", Command.OK, 0);

					form.addCommand(cancelCommand);
					form.addCommand(okCommand);
					form.setCommandListener(this);

					Display display = Display.getDisplay(midlet);
					display.setCurrent(form);
				}
			}
		} else if (state.equals(".lev")) {
			if (pos == 0) {
				if (!path.equals(pathROOT)) {
					goUpFolder();
					folderList = null;
					fileScaner = null;
				}
			} else {
				if (filesList[pos - 1].indexOf("/", filesList[pos - 1].length() - 1) >= 0) {
					path += filesList[pos - 1];
					fileScaner = null;
				}
				// A .lev row is read from path + name, with path unchanged, by a mode-4 scanner,
				// and the editor state waits for it in .lev2.
				if (filesList[pos - 1].endsWith(".lev")) {
					fileScaner = new FileScanner(pathROOT, path + filesList[pos - 1], cn.bookmark(), 4);
					fileScaner.start();
					state = ".lev2";
				}

				folderList = null;
			}
		} else if (state.equals("savpag")) {
			if (pos == 0) {
				if (!path.equals(pathROOT)) {
					goUpFolder();
					folderList = null;
					fileScaner = null;
				}
			} else {
				// Only folder rows change path here; file rows just rebuild the listing.
				if (filesList[pos - 1].indexOf("/", filesList[pos - 1].length() - 1) >= 0) {
					path += filesList[pos - 1];
					fileScaner = null;
				}

				folderList = null;
			}
		}

		fire = 0;
	}

	// Переход в родительскую папку
	private void goUpFolder() {
		int ii = 0;

		if (!path.equals(pathROOT) && path.indexOf("/", path.length() - 1) > -1) {
			path = path.substring(0, path.length() - 1);

			ii = path.lastIndexOf('/');

			if (ii > -1) {
				path = path.substring(0, ii + 1);
			}
		}
	}

	/**
	 * Handles menuCommand, okCommand and cancelCommand in that order, then trims path back to its
	 * folder, and finally checks exitCommand.
	 */
	public final void commandAction(final Command c, final Displayable d) {
		menuList = null;

		if (c == null) {
			System.out.println("c = null");
		}

		if (c == menuCommand) {
			delay = 60;
			if (state.equals("fs")) {
				state = "dm.1";
				form = new Form("Автозамена слов");
				bookNameF = new TextField("Заменяемое слово:", "", 30, 0);
				bookTitle = new TextField("Заменить на:", "", 30, 0);
				form.append(bookNameF);
				form.append(bookTitle);
				form.append("Для отмены просто оставьте верхнее поле пустым");
				// These forms have only OK, so leaving the first field empty is how the user
				// cancels.
				okCommand = new Command("OK", Command.SCREEN, 2);
				form.addCommand(okCommand);
				form.setCommandListener(this);

				Display display = Display.getDisplay(midlet);
				display.setCurrent(form);

			} else if (state.equals("fs2")) {

				state = "dm.2";
				form = new Form("Удаление ссылок");
				bookNameF = new TextField("URL ссылки:", "", 30, 0);

				form.append(bookNameF);
				form.append("Для отмены просто оставьте поле пустым");
				okCommand = new Command("OK", Command.SCREEN, 2);
				form.addCommand(okCommand);
				form.setCommandListener(this);

				Display display = Display.getDisplay(midlet);
				display.setCurrent(form);

			} else {
				if (state.equals("aler")) {
					fileScaner = null;
					bj = null;

					state = "";
					full = true;

				} else {
					if (state.equals("savpag")) {
						fileScaner = null;
						if (cn == null) {
							System.out.println("CN == null");
						}
						// The page is written under path + cn.baseName() + ".xhtml". savpag2 then makes
						// the .lev under the same base name.
						fileScaner = new FileScanner(pathROOT, path + cn.baseName() + ".xhtml", cn.buildXhtml(), 3);
						fileScaner.start();
						state = "savpag2";
						full = true;
					} else {
						// Any other state goes back to the main menu.
						if (state.equals("cr")) {
							delay = 60;
						}
						if (state.equals("rd")) {
							Rsp = null;
						}

						bj = null;

						full = true;

						if (state == "delst") {
							folderList = null;
						}

						state = "";

						if (fileScaner != null) {
							// paint's fs states drop a scanner whose done is false, so this forces
							// a fresh listing next time.
							fileScaner.done = false;
						}

						Display display = Display.getDisplay(midlet);
						display.setCurrent(this);
					}
				}
			}
			full = true;

		} else if (c == okCommand) {
			String n;
			// A non-empty word starts the delst run; an empty one returns to the main menu.
			if (state.equals("dm.1")) {
				n = bookNameF.getString();
				if (n.length() > 0) {

					state = "delst";

					// Clearing im[0] makes drawBack reload the background. Clearing fileScaner
					// makes paint start a new FileScanner with this form's fields.
					im[0] = null;
					fileScaner = null;
				} else {
					state = "";
					full = true;
				}

			} else if (state.equals("dm.2")) {

				n = bookNameF.getString();
				if (n.length() > 0) {

					state = "delex";

					im[0] = null;
					fileScaner = null;
				} else {
					state = "";
					full = true;
				}

			} else if (state.equals("jb1.1")) {

				// The URL is trimmed and checked by isValidUrl. The six entries are key=value
				// strings. Title, divider and chapter names are converted by toCp1251, and the
				// chapter names are passed through FileScanner.replace with "/" and "\n" as
				// arguments.
				String url = bookURL.getString().trim();

				if (isValidUrl(url)) {
					String[] book = new String[6];

					book[0] = "jbook=" + bookNameF.getString();
					book[1] = "tit=" + toCp1251(bookTitle.getString());
					book[2] = "urlt=" + url;
					book[3] = "delim=" + toCp1251(bookDelim.getString());
					book[4] = "uslst=" + (new FileScanner().replace("/", "\n", toCp1251(bookNSh.getString())));
					book[5] = "r=" + bookSite.getString();

					bj = new BookClient("", book, bookNameF.getString());

					bj.start();
					state = "jb1.2";

					im[0] = null;

					Display display = Display.getDisplay(midlet);
					display.setCurrent(this);
				} else {
					state = "";
					full = true;
					// showAlert overrides the "" state set just above.
					showAlert("Ошибка", "Неверный URL");
				}
			} else if (state.equals("jb0.2")) {
				// The local-file form has no URL field, so this list has five entries and the file
				// path goes to BookClient separately.
				String[] book = new String[5];

				book[0] = "jbook=" + bookNameF.getString();
				book[1] = "tit=" + toCp1251(bookTitle.getString());
				book[2] = "delim=" + toCp1251(bookDelim.getString());
				book[3] = "uslst=" + (new FileScanner().replace("/", "\n", toCp1251(bookNSh.getString())));
				book[4] = "r=" + bookSite.getString();

				bj = new BookClient("", book, bookNameF.getString(), path);

				bj.start();

				state = "jb1.2";

				im[0] = null;

				Display display = Display.getDisplay(midlet);
				display.setCurrent(this);

			} else {
				state = "";
				full = true;
			}
			// Runs after every OK branch, including dm.1 and dm.2, so the canvas is shown again.
			Display display = Display.getDisplay(midlet);
			display.setCurrent(this);
		} else if (c == cancelCommand) {

			state = "";
			Display display = Display.getDisplay(midlet);
			display.setCurrent(this);
			full = true;
		}
		// Only the own-text form leaves a file's name on path; once it ends, path is its folder again.
		path = path.substring(0, path.lastIndexOf('/') + 1);
		// Checked after the other commands, so the trim of path still happens first.
		if (c == exitCommand) {
			midlet.destroyApp(false);
			midlet.notifyDestroyed();
		}
	}

	private boolean isValidUrl(final String text) {
		final byte[] byteName;

		if (text.indexOf("http://") == 0) {

			if (text.length() >= 19) {
				if (text.indexOf(" ") <= -1) {

					if (text.indexOf(".txt", text.length() - 4) != -1) {
						byteName = text.getBytes();

						for (int i = 0; i < byteName.length; i++) {
							if (byteName[i] < 0) {
								return false;
							}
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The game-action switch runs first and the raw key-code switch second, so digit keys set the
	 * same values either way. The default case clears movement for keys with no game action before
	 * the second switch looks at them.
	 */
	protected final void keyPressed(int keyCode) {
		final int c = getGameAction(keyCode);

		// Коды направлений совпадают с цифрами клавиатуры
		switch (c) {
			case DOWN:
				moveY = 1;
				lastKey = 8;
				break;

			case UP:
				moveY = -1;
				lastKey = 2;
				break;
			case RIGHT:
				moveX = 1;
				lastKey = 6;
				break;
			case LEFT:
				moveX = -1;
				lastKey = 4;
				break;
			case FIRE:
				fire = 1;
				break;
			default:
				moveX = 0;
				moveY = 0;
				lastKey = -1;
		}
		switch (keyCode) {
			// Центральная клавиша джойстика
			case -5:
				fire = 1;
				break;
			case KEY_NUM8:
				moveY = 1;
				lastKey = 8;
				break;
			case KEY_NUM2:
				moveY = -1;
				lastKey = 2;
				break;
			case KEY_NUM5:
				fire = 1;
				break;
			case KEY_NUM4:
				moveX = -1;
				lastKey = 4;
				break;
			case KEY_NUM6:
				moveX = 1;
				lastKey = 6;
				break;
			case KEY_NUM1:
				lastKey = 1;
				break;
			// Правая софт-клавиша: MicroEmulator не отдаёт команды полноэкранному Canvas
			case -7:
				commandAction(menuCommand, this);
				break;
		}
	}

	/**
	 * Any release clears all input, so moveY, fire and lastKey are non-zero only while a key is
	 * held.
	 */
	protected final void keyReleased(final int keyCode) {
		moveX = 0;
		moveY = 0;
		fire = 0;
		lastKey = -1;
	}

	/**
	 * Reads bytes iSeek to iLen of a bundled resource. iLen is an end offset, not a length, so the
	 * buffer holds iLen - iSeek bytes: load(2) gives 58897 - 57238 = 1659 bytes. The skip and the
	 * read go on until all bytes are had, and the buffer is returned even when the catch runs.
	 */
	public byte[] readResource(String url, int iSeek, int iLen) {

		byte[] t = new byte[iLen - iSeek];
		final StringBuffer toReturn = new StringBuffer();

		try {
			DataInputStream is = new DataInputStream(this.getClass().getResourceAsStream(url));
			if (iSeek > 0) {
				is.skipBytes(iSeek);
			}

			is.readFully(t);
			is.close();
		} catch (final IOException e) {
			// On failure the buffer is still returned, holding whatever was read before the
			// exception.
			System.out.println("Wrong encoding " + e);
		}

		return t;
	}

	/**
	 * The store is opened without creating it, so a missing store is caught and "" is returned. An
	 * empty store or a null record also gives "". The bytes are decoded with the platform default
	 * encoding, and the store is closed in the finally block.
	 */
	public final String readRecord(final String rmsName, int id) {

		byte[] b;

		String toReturn = "";

		try {
			RecordStore rs = RecordStore.openRecordStore(rmsName, false);
			try {
				if (rs.getNumRecords() > 0) {
					b = rs.getRecord(id);
					if (b != null) {
						toReturn += (new String(b));
					}
				}
			} finally {
				rs.closeRecordStore();
			}
			rs = null;
		} catch (final RecordStoreException rsne) {
			System.out.println(">>  " + rsne);
		}

		return toReturn;
	}

	/**
	 * Creates the store if needed. If the store holds fewer records than id, a new record is added
	 * and takes the next free ID; otherwise record id is overwritten. In an empty store id 1 gives
	 * 0 < 1, so the record is added and becomes record 1. Store errors are dropped silently.
	 */
	public final void writeRecord(final String rmsName, final int id, final String toWrite) {
		try {
			final RecordStore rs = RecordStore.openRecordStore(rmsName, true);
			try {
				final int records = rs.getNumRecords();
				final byte[] b = toWrite.getBytes();
				if (records < id) {
					rs.addRecord(b, 0, b.length);
				} else {
					rs.setRecord(id, b, 0, b.length);
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (final RecordStoreException rsne) {
		}
	}

	/**
	 * Encodes to Cp1251 bytes and decodes them again with the platform default encoding; if Cp1251
	 * is unsupported the result is "".
	 */
	private String toCp1251(final String t) {
		String s = "";

		try {
			s = new String(t.getBytes("Cp1251"));
		} catch (UnsupportedEncodingException ex) {

		}

		return s;
	}

	/**
	 * Same conversion with UTF-8 bytes; returns "" if the encoding is unsupported.
	 */
	String toUtf8(final String t) {
		String s = "";

		try {
			s = new String(t.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException ex) {

		}

		return s;
	}

	// Границы частей r.dat по номеру части
	private int[] chunkBounds(int chunk) {
		// Part 0 is bytes 0 to 20773. Part n is rTown[n - 1] to rTown[n], for example part 2 is
		// 57238 to 58897, so parts 0 to 2 are valid.
		int[] rTown = { 20773, 57238, 58897 };

		int[] RA = {0, 0};

		if (chunk == 0) {
			RA[0] = 0;
			RA[1] = rTown[0];
		} else {
			RA[0] = rTown[chunk - 1];
			RA[1] = rTown[chunk];
		}

		return RA;
	}

	/**
	 * Passes the bounds to readResource as a start offset and an end offset, not a length.
	 */
	private byte[] load(int chunk) {
		int[] bounds = this.chunkBounds(chunk);

		return this.readResource("r.dat", bounds[0], bounds[1]);
	}
}
