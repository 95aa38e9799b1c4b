/*
 * Runs an on-device editor that builds an XHTML page from an ordered list of rows. Each row is a
 * String array whose first slot names its kind, and row 0 holds the page-wide settings. The state
 * field routes input: update paints the current menu and, while the row list is up, reads
 * host.moveX and host.lastKey to swap in the add, move/delete or save menu. handleSelect acts on
 * menu picks, and commandAction commits or cancels the LCDUI forms that openEditor and
 * openPageProps put on the display. saveEdit turns form input back into rows, and showPageList
 * rebuilds the list after each change. buildXhtml renders the rows to markup, and serialize with
 * loadPage or restoreBookmark stores and rebuilds them through host records using the "<1/>" and
 * "<2/>" separators.
 */
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Every form built here uses this object as its command listener, and every MenuList created here
 * is given this object as its listener, so all input for the editor comes back to handleSelect and
 * commandAction.
 */
class PageEditor implements CommandListener, ListListener {

    /**
     * Supplies the screen size, the midlet for Display lookups, the input values (moveX, lastKey,
     * fire, moveY), record storage and the mf array written by the menu builders.
     */
    BookCanvas host;
    /**
     * okCommand and cancelCommand are attached to every form and text box. commandAction tells
     * them apart by identity, so whichever pair the fields hold is the pair the current form must
     * carry.
     */
    private Command okCommand;
    private Command cancelCommand;
    /**
     * Replaced every time the screen changes. update and handleSelect always read the current
     * instance, so menu.selected and menu.size() refer to whichever menu was built last.
     */
    private MenuList menu;

    Graphics graphics;
    int width;
    int height;

    /**
     * Ordered rows of the page. Index 0 is the 16-slot "met" settings row. Later indexes are
     * blocks tagged in slot 0 with p, hc, ex, img, eximg, jshel, jstim or jstim2, and each tag has
     * its own slot count.
     */
    Vector pages = new Vector();
    /**
     * The block editors fill only slots 0 and 1. saveEdit reads them back by the same slot, so a
     * form and its save branch must agree on which slot holds which choice.
     */
    ChoiceGroup[] groups = new ChoiceGroup[3];


    /**
     * The page-settings form uses all 15 slots. Block forms use at most the first three, so the
     * upper slots may still hold widgets from an earlier settings form.
     */
    TextField[] fields = new TextField[15];
    /**
     * Set only by the hc editor, and read by saveEdit when kind is "hc".
     */
    TextBox htmlBox;


    /**
     * Tag of the row being edited. openEditor or openPageProps sets it, and saveEdit picks its
     * branch from it.
     */
    String kind = "";

    /**
     * 0 start menu, 2 row list, 3 add menu, 4 form for a new block, 5 form editing an existing
     * row, 6 move/delete menu, 7 save menu. 1 is tested only in commandAction, where OK does
     * nothing.
     */
    int state = 0;

    /**
     * Taken from slot 1 of row 0 whenever that row is loaded or saved. baseName cuts it at the
     * first dot.
     */
    String  pageName = "";
    /**
     * Row index the menus and editors act on. update copies menu.selected into it before leaving
     * the row list, and showPageList selects it again on return.
     */
    int n = 0;

    PageEditor(Graphics graphics, BookCanvas host) {
        String[] choiceText = new String[2];
        this.graphics = graphics;
        this.host = host;
        // width and height are read once here; later menus are all built from these copies.
        width = this.host.width;
        height = this.host.height;

        // Layout width is capped at 240 even on wider screens. The menus and the host.mf values set
        // in showPageList are computed from this capped value.
        if (width > 240) {
            width = 240;
        }


        // Start menu entry 0 builds a fresh page and entry 1 hands off to the host. The optional
        // load entry is index 2, and the cancel entry is always last.
        choiceText[0] = "\u0421\u043e\u0437\u0434\u0430\u0442\u044c";
        choiceText[1] = "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0437\u0430\u0433\u043e\u0442\u043e\u0432\u043a\u0443 '.lev'";
        // The menu is built from the capped width, so it never lays out wider than 240 pixels.
        menu = new MenuList(choiceText, width, height,this);

        // The optional entry is added only when host.readRecord("xhtml",1) returns a non-empty string.
        // handleSelect treats index 2 as that entry and passes the same string to loadPage.
        if ( host.readRecord("xhtml",1).length()>0) {
            menu.add("\u041f\u0440\u0435\u0434\u044b\u0434\u0443\u0449\u0430\u044f \u0441\u0442\u0440\u0430\u043d\u0438\u0446\u0430");
        }


        // Added last on purpose: handleSelect treats index size()-1 as leaving the editor. With no
        // saved record this entry sits at index 2, which is why the load branch cannot be reached
        // without the record.
        menu.add("\u041e\u0442\u043c\u0435\u043d\u0430");

        menu.setTitle("xHTML \u043a\u043e\u043d\u0441\u0442\u0440\u0443\u043a\u0442\u043e\u0440");

        menu.showSelected();


        // Made once here, then replaced in openPageProps. Forms built after that carry the newer
        // pair.
        cancelCommand = new Command("\u041e\u0442\u043c\u0435\u043d\u0430", Command.BACK, 0);
        okCommand = new Command("OK", Command.OK, 0);




    }


    /**
     * Set by each menu builder after it swaps in a new menu. update consumes it so host.drawBack
     * runs before the first paint of the new menu.
     */
    boolean refreshPending = false;

    final void update() {
        // Runs host.drawBack() once after a menu has been swapped in, before the new menu is drawn below.
        if (refreshPending) {
            host.drawBack();
            refreshPending = false;
        }


        // In states 4 and 5 a Form or TextBox is current instead of the canvas, so no menu is
        // painted.
        if (state == 0 || state == 2 || state == 3 || state == 6 || state == 7) {
            menu.paint(graphics);
        }

        // The first branch that fires moves state away from 2, so the later checks in this call
        // are skipped. n is read from menu.selected before each open call, because each of
        // them replaces menu.
        if (state == 2 && host.moveX == 1) {
            // Example: with row 3 highlighted and host.moveX equal to 1, n becomes 3, and a block
            // added from the add menu is inserted at index 4.
            n = menu.selected;
            openAddMenu();
        }
        // selected > 0 keeps row 0, the settings row, out of the move/delete menu. With row 0
        // highlighted, the same left move opens the save menu instead.
        if (state == 2 && menu.selected > 0 && host.moveX == -1) {
            n = menu.selected;
            openItemMenu();
        }
        // A host.lastKey of 1 opens the save menu from any row, not only from row 0.
        if (state == 2 && ((menu.selected == 0 && host.moveX == -1) || host.lastKey == 1)) {
            n = menu.selected;
            openSaveMenu();
        }
    }


    /**
     * Called with the index picked in the current menu. The meaning of i depends entirely on
     * state, because each state has its own menu layout.
     */
    public final void handleSelect(int i) {
        // host.fire is reset to 0 on every selection, before any branch runs.
        host.fire = 0;
        String[] array;
        if (state == 0) {
            // Example: with no saved record the menu has 3 entries, so i == 2 matches this test
            // and leaves. With a record it has 4 entries, and i == 2 reaches the load branch
            // below.
            if (i == menu.size() - 1) {
                host.state = "m";
            } else if (i == 0) {


                // A new page starts with only the settings row. All 16 slots are filled so
                // buildXhtml can call length() on each one it reads.
                array = new String[16];

                array[0] = "met"; //type
                array[1] = "page.xhtml";//page name
                array[2] = "";//keywords
                array[3] = "\u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0441\u044c";//title
                array[4] = "";//bg img
                array[5] = "";//bg color
                array[6] = "white";//header text color
                array[7] = "16";//header text size
                array[8] = "rgb(51,98,153)";//header bg color
                array[9] = "black";//text color
                array[10] = "12";//text size
                array[11] = "red";//link hover color
                array[12] = "#ffc000";//link visited color
                array[13] = "";//link color
                array[14] = "";//link size
                array[15] = "";//border line color
                pages.addElement(array);


                // Matches the part before the dot in the default name in slot 1, which baseName
                // would also return.
                pageName = "page";

                showPageList();


            } else if (i == 1) {

                // Passes control to the host in its ".lev" state. folderList is cleared so the
                // host builds it again.
                host.state = ".lev";

                host.folderList = null;
            } else if (i == 2) {
                //load page
                loadPage(host.readRecord("xhtml",1));
                showPageList();

            }


        } else if (state == 2) {
            // n is kept for openEditor, which in state 2 ignores its argument and reads the row at
            // n.
            n = i;
            if (i < pages.size()) {
                openEditor(i);
            }


        } else if (state == 3) {
            // An editor opens only while menu.selected is below menu.size() - 1; any other index goes
            // back to the row list.
            if (menu.selected < menu.size() - 1) {

                // The add menu's indexes 0 to 7 line up with openEditor's type numbers 0 to 7.
                // From state 3, openEditor switches to state 4 and uses i as given.
                openEditor(i);
            } else {
                // drawBack runs here because showPageList only sets refreshPending, and the add
                // menu must be cleared right away.
                host.drawBack();
                showPageList();
            }
        } else if (state == 6) {

            if (i == 0) {
                showPageList();
            } else if (i == 1) {
                // n > 1 stops row 1 from swapping with the settings row. Example: with n = 3, rows
                // 2 and 3 trade places. n stays 3, so the list then highlights the row that moved
                // down.
                if (n > 1) {
                    String[] arr1 = (String[]) pages.elementAt(n - 1);
                    String[] arr2 = (String[]) pages.elementAt(n);
                    pages.setElementAt(arr2, n - 1);
                    pages.setElementAt(arr1, n);
                }
            } else if (i == 2) {
                // Moves down only while a row exists below n. Example: 5 rows and n = 3 swaps rows
                // 3 and 4; with n = 4 nothing happens.
                if (n > 0 && pages.size() - 1 > n) {
                    String[] arr1 = (String[]) pages.elementAt(n);
                    String[] arr2 = (String[]) pages.elementAt(n + 1);
                    pages.setElementAt(arr1, n + 1);
                    pages.setElementAt(arr2, n);
                }
            } else if (i == 3) {

                // Row 0 is never removed. After removal n can equal pages.size(), which then
                // becomes the highlighted index in the rebuilt list.
                if (n > 0) {
                    pages.removeElementAt(n);
                }
            }
            showPageList();
        } else if (state == 7) {
            // Index 1 saves and any other index just returns. The row list is rebuilt in both
            // cases.
            if (i == 1) {
                // The serialized rows are passed to host.writeRecord with the same "xhtml", 1 arguments that
                // the constructor and bookmark() use to read them.
                host.state = "savpag";
                // Both host references are cleared before the write, so the host rebuilds them in
                // its "savpag" state.
                host.fileScaner = null;
                host.folderList = null;
                String sr = serialize();

                host.writeRecord("xhtml",1,sr);

            }
            showPageList();
        }
    }


    public final void commandAction(Command c, Displayable s) {


        // OK commits the form through saveEdit in states 4 and 5. host.full is set only after an
        // existing row has been edited. Cancel returns to the list and discards the form input.
        if (c == okCommand) {
            // OK in state 1 is accepted and nothing happens.
            if (state == 1)
            {
            } else if (state == 4) {
                saveEdit();
            } else if (state == 5) {
                saveEdit();
                host.full = true;
            }

        } else if (c == cancelCommand) {

            showPageList();
        }

    }


    //--editors-----------------------------------------------------------------------------


    private final void copyArray(String[] from, String[] to) {
        // Copies up to the shorter length. Slots of to beyond from keep their old value, which is
        // null for the fresh arrays openEditor passes in.
        int i = 0;
        while (i < from.length && i < to.length) {
            to[i] = from[i];
            i++;
        }
    }

    /**
     * Opens the form for one row type. Coming from the row list (state 2), it edits pages[n] and
     * derives the type from the row's tag. Coming from the add menu, it starts an empty form of
     * type i.
     */
    private final void openEditor(int i) {


        // Every slot starts null. A TextField given null starts empty, so a new block shows blank
        // fields and default choices.
        String[] arr = new String[15];

        if (state == 2) {
            // State 5 tells saveEdit to replace pages[n] instead of inserting a new row.
            state = 5;

            if ( n<= pages.size()) {
            // The tag in slot 0 picks the same type numbers the add menu uses, so edit and add
            // share one form builder.
            String[] arr2 = (String[]) pages.elementAt(n);

            if (arr2[0].equals("met"))
            {   openPageProps();
                i = -1;
            }
            else if (arr2[0].equals("p")) {
                i = 0;
            } else if (arr2[0].equals("hc")) {
                i = 1;

            } else if (arr2[0].equals("ex")) {
                i = 2;
            } else if (arr2[0].equals("img")) {
                i = 3;
            } else if (arr2[0].equals("eximg")) {
                i = 4;
            } else if (arr2[0].equals("jshel")) {
                i = 5;
            } else if (arr2[0].equals("jstim")) {
                i = 6;
            } else if (arr2[0].equals("jstim2")) {
                i = 7;
            } else {i=-1; System.out.println("error1"); }

            // Only block rows are copied. The copy lets the forms read arr without touching the
            // stored row until saveEdit writes a new array.
            if (!arr2[0].equals("met")) copyArray(arr2, arr);
            }


        } else {
            // State 4 marks the form as a new block, which saveEdit inserts after row n.
            state = 4;

        }


        if (i == 0) {                                                      //p
            kind = "p";

            Form form = new Form("\u0412\u044b\u0440\u0430\u0432\u043d\u0438\u0432\u0430\u043d\u0438\u0435");

            // For p rows, slot 2 holds the heading text, slot 3 the background colour, slot 1 the
            // alignment and slot 4 "yes" or "no" for the border.
            fields[0] = new TextField("\u0417\u0430\u0433\u043e\u043b\u043e\u0432\u043e\u043a:", arr[2], 30, TextField.ANY);
            fields[1] = new TextField("\u0426\u0432\u0435\u0442 \u0444\u043e\u043d\u0430:", arr[3], 50, TextField.ANY);


            String strings[] = {"\u041a\u0430\u043a \u0435\u0441\u0442\u044c", "\u0426\u0435\u043d\u0442\u0440", "\u0421\u043f\u0440\u0430\u0432\u0430"};
            groups[0] = new ChoiceGroup("\u0412\u044b\u0440\u043e\u0432\u043d\u044f\u0442\u044c:", ChoiceGroup.POPUP, strings, null);
            // The stored alignment is preselected, so OK on an edit keeps it.
            if ("center".equals(arr[1])) {
                groups[0].setSelectedIndex(1, true);
            } else if ("right".equals(arr[1])) {
                groups[0].setSelectedIndex(2, true);
            }

            String strings2[] = {"\u0414\u0430", "\u041d\u0435\u0442"};
            groups[1] = new ChoiceGroup("\u041e\u0431\u0440\u0430\u043c\u043b\u044f\u044e\u0449\u0438\u0435 \u043b\u0438\u043d\u0438\u0438:", ChoiceGroup.POPUP, strings2, null);

            // The border choice defaults to index 0, which saveEdit stores as "yes". Only a stored
            // "no" preselects index 1.
            if (arr[4] != null && arr[4].equals("no")) {
                groups[1].setSelectedIndex(1, true);
            }

            form.append(groups[0]);
            form.append(fields[0]);
            form.append(fields[1]);
            form.append(groups[1]);


            form.addCommand(cancelCommand);
            form.addCommand(okCommand);
            form.setCommandListener(this);

            Display.getDisplay(host.midlet).setCurrent(form);
        }
        else if (i == 1)//html code
        {
            // Empty or new html blocks start with a small template instead of an empty box.
            if ((arr[1] == null) || (arr[1].length() == 0)) {
                arr[1] = "<font></font><br />";
            }

            kind = "hc";
            // The TextBox holds at most 3000 characters, which bounds the stored hc text.
            htmlBox = new TextBox("html-\u043a\u043e\u0434", arr[1], 3000, TextField.ANY);
            htmlBox.addCommand(cancelCommand);
            htmlBox.addCommand(okCommand);
            htmlBox.setCommandListener(this);
            Display.getDisplay(host.midlet).setCurrent(htmlBox);
        } else if (i == 2)//a href=...
        {
            kind = "ex";
            Form form = new Form("\u0421\u0441\u044b\u043b\u043a\u0430");

            // ex slots are 1 link text, 2 url, 3 tooltip and 4 the text that follows the link.
            fields[0] = new TextField("\u0422\u0435\u043a\u0441\u0442 \u0441\u0441\u044b\u043b\u043a\u0438:", arr[1], 100, TextField.ANY);
            fields[1] = new TextField("url:", arr[2], 100, TextField.ANY);
            fields[2] = new TextField("\u041f\u043e\u0434\u043f\u0438\u0441\u044c:", arr[3], 50, TextField.ANY);

            String strings2[] = {"\u0414\u0430", "\u041d\u0435\u0442"};
            groups[0] = new ChoiceGroup("\u041f\u0435\u0440\u0435\u043d\u043e\u0441:", ChoiceGroup.POPUP, strings2, null);

            // An empty slot 4 means the block was saved without a line break, so index 1 is
            // preselected. New blocks have null there and keep index 0, the break.
            if (arr[4] != null && arr[4].equals("")) {
                groups[0].setSelectedIndex(1, true);
            }

            form.append(fields[0]);
            form.append(fields[1]);
            form.append(fields[2]);
            form.append(groups[0]);

            form.addCommand(cancelCommand);
            form.addCommand(okCommand);
            form.setCommandListener(this);

            Display.getDisplay(host.midlet).setCurrent(form);
        } else if (i == 3)//img
        {
            kind = "img";
            Form form = new Form("\u041a\u0430\u0440\u0442\u0438\u043d\u043a\u0430");

            // img slots are 1 image url, 2 alt text and 3 the trailing break. The break choice
            // follows the same empty-means-no rule in slot 3.
            fields[0] = new TextField("url \u043a\u0430\u0440\u0442\u0438\u043d\u043a\u0438:", arr[1], 80, TextField.ANY);
            fields[1] = new TextField("\u043f\u043e\u0434\u043f\u0438\u0441\u044c:", arr[2], 50, TextField.ANY);

            String strings2[] = {"\u0414\u0430", "\u041d\u0435\u0442"};
            groups[0] = new ChoiceGroup("\u041f\u0435\u0440\u0435\u043d\u043e\u0441:", ChoiceGroup.POPUP, strings2, null);

            if (arr[3] != null && arr[3].equals("")) {
                groups[0].setSelectedIndex(1, true);
            }

            form.append(fields[0]);
            form.append(fields[1]);
            form.append(groups[0]);

            form.addCommand(cancelCommand);
            form.addCommand(okCommand);
            form.setCommandListener(this);

            Display.getDisplay(host.midlet).setCurrent(form);
        } else if (i == 4)//eximg
        {
            kind = "eximg";
            Form form = new Form("\u041a\u0430\u0440\u0442\u0438\u043d\u043a\u0430-\u0441\u0441\u044b\u043b\u043a\u0430");

            // eximg slots are 1 link url, 2 image url, 3 tooltip and 4 the trailing break.
            fields[0] = new TextField("url \u0441\u0441\u044b\u043b\u043a\u0438:", arr[1], 100, TextField.ANY);
            fields[1] = new TextField("url \u043a\u0430\u0440\u0442\u0438\u043d\u043a\u0438:", arr[2], 100, TextField.ANY);
            fields[2] = new TextField("\u043f\u043e\u0434\u043f\u0438\u0441\u044c:", arr[3], 50, TextField.ANY);

            String strings2[] = {"\u0414\u0430", "\u041d\u0435\u0442"};
            groups[0] = new ChoiceGroup("\u041f\u0435\u0440\u0435\u043d\u043e\u0441:", ChoiceGroup.POPUP, strings2, null);

            if (arr[4] != null && arr[4].length() == 0) {
                groups[0].setSelectedIndex(1, true);
            }

            form.append(fields[0]);
            form.append(fields[1]);
            form.append(fields[2]);
            form.append(groups[0]);

            form.addCommand(cancelCommand);
            form.addCommand(okCommand);
            form.setCommandListener(this);

            Display.getDisplay(host.midlet).setCurrent(form);
        } else if (i == 5)//js hello
        {
            kind = "jshel";
            Form form = new Form("\u041f\u0440\u0438\u0432\u0435\u0442\u0441\u0442\u0432\u0438\u0435 \u043d\u0430 \u0441\u0442\u0440\u0430\u043d\u0438\u0446\u0435");

            // jshel keeps one text in slot 1, which buildXhtml places in a script alert.
            fields[0] = new TextField("\u0422\u0435\u043a\u0442\u0441:", arr[1], 100, TextField.ANY);

            form.append(fields[0]);

            form.addCommand(cancelCommand);
            form.addCommand(okCommand);
            form.setCommandListener(this);

            Display.getDisplay(host.midlet).setCurrent(form);
        } else if (i == 6)//js time
        {
            kind = "jstim";
            Form form = new Form("JavaScript \u0432\u0440\u0435\u043c\u044f");

            // jstim and jstim2 store a colour in slot 1 and the trailing break in slot 2. An empty
            // slot 2 preselects index 1.
            fields[0] = new TextField("\u0426\u0432\u0435\u0442:", arr[1], 100, TextField.ANY);

            String strings2[] = {"\u0414\u0430", "\u041d\u0435\u0442"};
            groups[0] = new ChoiceGroup("\u041f\u0435\u0440\u0435\u043d\u043e\u0441:", ChoiceGroup.POPUP, strings2, null);

            if (arr[2] != null && arr[2].length() == 0) {
                groups[0].setSelectedIndex(1, true);
            }
            form.append(fields[0]);
            form.append(groups[0]);

            form.addCommand(cancelCommand);
            form.addCommand(okCommand);
            form.setCommandListener(this);

            Display.getDisplay(host.midlet).setCurrent(form);
        } else if (i == 7)//js time2
        {
            kind = "jstim2";
            Form form = new Form("JavaScript \u0432\u0440\u0435\u043c\u044f");

            fields[0] = new TextField("\u0426\u0432\u0435\u0442:", arr[1], 100, TextField.ANY);

            String strings2[] = {"\u0414\u0430", "\u041d\u0435\u0442"};
            groups[0] = new ChoiceGroup("\u041f\u0435\u0440\u0435\u043d\u043e\u0441:", ChoiceGroup.POPUP, strings2, null);

            if (arr[2] != null && arr[2].length() == 0) {
                groups[0].setSelectedIndex(1, true);
            }
            form.append(fields[0]);
            form.append(groups[0]);

            form.addCommand(cancelCommand);
            form.addCommand(okCommand);
            form.setCommandListener(this);

            Display.getDisplay(host.midlet).setCurrent(form);
        }
    }


    private final void openPageProps() {
        // The settings form always edits row 0, so n is forced to 0 and state to 5 whatever state
        // called it.
        state = 5;
        n = 0;
        kind = "met";

        // Fallback for an empty list. This row fills only slots 0 to 2, and the other slots stay
        // null until the form is saved.
        if (pages.size() == 0) {
            String[] array = new String[16];

            array[0] = "met"; //type
            array[1] = "page.xhtml";//page name
            array[2] = "Page";//keywords
            pages.addElement(array);


        }
        // The form is filled from row 0, and saveEdit writes back into that same array.
        String[] arr = (String[]) pages.elementAt(0);


        Form form = new Form("\u0421\u0432\u043e\u0439\u0441\u0442\u0432\u0430 \u0441\u0442\u0440\u0430\u043d\u0438\u0446\u044b");


        // fields[i] maps to arr[i + 1] for all 15 slots. Slot 1 holds the file name, slots 7, 10
        // and 14 are sizes (limited to 2 characters), and the rest are text, colours or a url.
        fields[0] = new TextField("\u0418\u043c\u044f \u0441\u0442\u0440\u0430\u043d\u0438\u0446\u044b:", arr[1], 200, TextField.ANY);
        fields[1] = new TextField("\u041a\u043b\u044e\u0447\u0435\u0432\u044b\u0435 \u0441\u043b\u043e\u0432\u0430:", arr[2], 200, TextField.ANY);
        fields[2] = new TextField("\u0417\u0430\u0433\u043e\u043b\u043e\u0432\u043e\u043a:", arr[3], 100, TextField.ANY);
        fields[3] = new TextField("url \u0444\u043e\u043d\u043e\u0432\u043e\u0439 \u043a\u0430\u0440\u0442\u0438\u043d\u043a\u0438:", arr[4], 100, TextField.ANY);
        fields[4] = new TextField("\u0426\u0432\u0435\u0442 \u0444\u043e\u043d\u0430:", arr[5], 15, TextField.ANY);


        fields[5] = new TextField("\u0426\u0432\u0435\u0442 \u0442\u0435\u043a\u0441\u0442\u0430:", arr[6], 15, TextField.ANY);
        fields[6] = new TextField("\u0420\u0430\u0437\u043c\u0435\u0440 \u0442\u0435\u043a\u0441\u0442\u0430 :", arr[7], 2, TextField.ANY);
        fields[7] = new TextField("\u0426\u0432\u0435\u0442 \u0444\u043e\u043d\u0430:", arr[8], 15, TextField.ANY);

        fields[8] = new TextField("\u0426\u0432\u0435\u0442:", arr[9], 15, TextField.ANY);
        fields[9] = new TextField("\u0420\u0430\u0437\u043c\u0435\u0440:", arr[10], 2, TextField.ANY);

        fields[10] = new TextField("\u0426\u0432\u0435\u0442:", arr[11], 15, TextField.ANY);
        fields[11] = new TextField("\u0426\u0432\u0435\u0442:", arr[12], 15, TextField.ANY);
        fields[12] = new TextField("\u0426\u0432\u0435\u0442:", arr[13], 15, TextField.ANY);

        fields[13] = new TextField("\u0420\u0430\u0437\u043c\u0435\u0440:", arr[14], 2, TextField.ANY);
        fields[14] = new TextField("\u0426\u0432\u0435\u0442:", arr[15], 15, TextField.ANY);


        form.append(fields[0]);
        form.append(fields[1]);
        form.append(fields[2]);
        form.append(fields[3]);
        form.append(fields[4]);


        form.append("\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u043f\u043e\u0434\u0437\u0430\u0433\u043e\u043b\u043e\u0432\u043a\u043e\u0432:");

        form.append(fields[5]);
        form.append(fields[6]);
        form.append(fields[7]);

        form.append("\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0442\u0435\u043a\u0441\u0442\u0430:");

        form.append(fields[8]);
        form.append(fields[9]);

        form.append("\u0412\u044b\u0434\u0435\u043b\u0435\u043d\u043d\u044b\u0435 \u0441\u0441\u044b\u043b\u043a\u0438:");
        form.append(fields[10]);

        form.append("\u041f\u043e\u0441\u0435\u0449\u0435\u043d\u043d\u044b\u0435 \u0441\u0441\u044b\u043b\u043a\u0438:");
        form.append(fields[11]);
        form.append("\u0412\u0441\u0435 \u0441\u0441\u044b\u043b\u043a\u0438:");
        form.append(fields[12]);
        form.append(fields[13]);

        form.append("\u041e\u0431\u0440\u0430\u043c\u043b\u044f\u044e\u0449\u0438\u0435 \u043b\u0438\u043d\u0438\u0438:");
        form.append(fields[14]);

        // The pair is replaced before being attached. commandAction compares against the fields,
        // so the new objects are the ones it matches from now on.
        cancelCommand = new Command("\u041e\u0442\u043c\u0435\u043d\u0430", Command.BACK, 0);
        okCommand = new Command("OK", Command.OK, 0);
        form.addCommand(cancelCommand);
        form.addCommand(okCommand);
        form.setCommandListener(this);

        Display.getDisplay(host.midlet).setCurrent(form);


    }

    private final void saveEdit() {
        // Each branch rebuilds a row from the widgets of the form just shown, stores it, and
        // returns to the row list with showPageList.
        if (kind.equals("met")) {
            String[] arr = (String[]) pages.elementAt(0);
            // Saves only when row 0 still carries the "met" tag. Otherwise the list is shown again
            // without changes.
            if (arr[0].equals("met")) {
                // Only the file name is filtered; the other text slots are stored trimmed as
                // typed.
                arr[1] = sanitize(((fields[0].getString()).trim()));
                arr[2] =  (fields[1].getString()).trim() ;
                arr[3] = (fields[2].getString()).trim();
                arr[4] = (fields[3].getString()).trim();
                arr[5] = (fields[4].getString()).trim();

                arr[6] = (fields[5].getString()).trim();
                // Example: "14" stores "14", while "", "1a" or " 9" store the default "16",
                // because spaces count as non-digits and the text is not trimmed first.
                arr[7] = "" + getSelectedIndex(fields[6].getString(), 16);
                arr[8] = (fields[7].getString()).trim();

                arr[9] = (fields[8].getString()).trim();
                arr[10] = "" + getSelectedIndex(fields[9].getString(), 12);

                arr[11] = (fields[10].getString()).trim();
                arr[12] = (fields[11].getString()).trim();
                arr[13] = (fields[12].getString()).trim();

                arr[14] = "" + getSelectedIndex(fields[13].getString(), 12);
                arr[15] = (fields[14].getString()).trim();


                // Keeps pageName in step with slot 1, so baseName reflects the saved name.
                pageName = arr[1];

                // arr is already the element at 0, so this stores the same reference again.
                pages.setElementAt(arr, 0);
            }
            showPageList();


        } else if (kind.equals("p")) {
            // Index 0 stores an empty alignment, which buildXhtml leaves out of the div.
            int i = groups[0].getSelectedIndex();
            String align = "";
            switch (i) {
                case 0:
                    align = "";
                    break;
                case 1:
                    align = "center";
                    break;
                case 2:
                    align = "right";
                    break;
            }


            String line = "";
            // buildXhtml adds the bordered class only for "yes".
            switch (groups[1].getSelectedIndex()) {
                case 0:
                    line = "yes";
                    break;
                case 1:
                    line = "no";
                    break;
            }

            String s2 = fields[0].getString();
            String s3 = fields[1].getString();
            String[] array = new String[5];
            array[0] = "p";
            array[1] = align;
            array[2] = s2;
            array[3] = s3;
            array[4] = line;


            if (state == 4) {//new

                // Example: with rows 0 to 3 and n = 1 the block goes to index 2; with n = 3 no row
                // follows, so it is appended as index 4.
                if (pages.size() - 1 > n) {
                    pages.insertElementAt(array, n + 1);
                } else {
                    pages.addElement(array);
                }
            } else if (state == 5) {//edit
                // Edits replace the whole row with a new array rather than changing the old one.
                pages.setElementAt(array, n);
            }
            showPageList();


        } else if (kind.equals("hc")) {
            // separators are stripped so the serialized page stays parseable
            String s2 = replaceAll("<2/>", "", replaceAll("<1/>", "", htmlBox.getString()));

            String[] array = new String[2];
            array[0] = "hc";
            array[1] = s2;

            if (state == 4) {//new

                if (pages.size() - 1 > n) {
                    pages.insertElementAt(array, n + 1);
                } else {
                    pages.addElement(array);
                }
            } else if (state == 5) {//edit

                pages.setElementAt(array, n);
            }
            showPageList();

        } else if (kind.equals("ex")) {
            String[] array =
                    new String[5];
            array[0] = "ex";
            // An empty link text falls back to "click", and a blank url after trimming falls back
            // to "/".
            array[1] = (fields[0].getString().length() > 0) ? fields[0].getString() : "click";
            array[2] = ((fields[1].getString()).trim().length() > 0) ? (fields[1].getString()).trim() : "/";
            array[3] = (fields[2].getString()).trim();

            // Choice index 0 stores the break markup itself, so buildXhtml can append slot 4
            // unchanged.
            array[4] = (groups[0].getSelectedIndex() == 0) ? "<br />" : "";
            if (state == 4) {//new

                if (pages.size() - 1 > n) {
                    pages.insertElementAt(array, n + 1);
                } else {
                    pages.addElement(array);
                }
            } else if (state == 5) {//edit

                pages.setElementAt(array, n);
            }
            showPageList();
        } else if (kind.equals("img")) {
            String[] array =
                    new String[4];
            array[0] = "img";
            array[1] = fields[0].getString();
            array[2] = (fields[1].getString()).trim();
            array[3] = (groups[0].getSelectedIndex() == 0) ? "<br />" : "";
            if (state == 4) {//new

                if (pages.size() - 1 > n) {
                    pages.insertElementAt(array, n + 1);
                } else {
                    pages.addElement(array);
                }
            } else if (state == 5) {//edit
                pages.setElementAt(array, n);
            }
            showPageList();
        } else if (kind.equals("eximg")) {
            String[] array =
                    new String[5];
            array[0] = "eximg";
            array[1] = fields[0].getString();
            array[2] = (fields[1].getString()).trim();
            array[3] = (fields[2].getString()).trim();

            array[4] = (groups[0].getSelectedIndex() == 0) ? "<br />" : "";
            if (state == 4) {//new

                if (pages.size() - 1 > n) {
                    pages.insertElementAt(array, n + 1);
                } else {
                    pages.addElement(array);
                }
            } else if (state == 5) {//edit

                pages.setElementAt(array, n);
            }
            showPageList();
        } else if (kind.equals("jshel")) {
            // The default text is written back into the field, so the stored row and the form both
            // hold it.
            if (fields[0].getString().length() == 0) {
                fields[0].setString("Empty message");
            }

            String[] array =
                    new String[2];
            array[0] = "jshel";
            array[1] = fields[0].getString();

            if (state == 4) {//new

                if (pages.size() - 1 > n) {
                    pages.insertElementAt(array, n + 1);
                } else {
                    pages.addElement(array);
                }
            } else if (state == 5) {//edit

                pages.setElementAt(array, n);
            }
            showPageList();
        } else if (kind.equals("jstim")) {
            String[] array =
                    new String[3];
            array[0] = "jstim";
            array[1] = fields[0].getString();
            array[2] = (groups[0].getSelectedIndex() == 0) ? "<br />" : "";

            if (state == 4) {//new

                if (pages.size() - 1 > n) {
                    pages.insertElementAt(array, n + 1);
                } else {
                    pages.addElement(array);
                }
            } else if (state == 5) {//edit

                pages.setElementAt(array, n);
            }
            showPageList();
        } else if (kind.equals("jstim2")) {
            String[] array =
                    new String[3];
            array[0] = "jstim2";
            array[1] = fields[0].getString();
            array[2] = (groups[0].getSelectedIndex() == 0) ? "<br />" : "";

            if (state == 4) {//new

                if (pages.size() - 1 > n) {
                    pages.insertElementAt(array, n + 1);
                } else {
                    pages.addElement(array);
                }
            } else if (state == 5) {//edit

                pages.setElementAt(array, n);
            }
            showPageList();
        }
    }


    //--generators----------------------------------------------------------------------------

    final String buildXhtml() {

        // openDiv tracks whether a p row has opened a div that still needs closing. The two js
        // flags make each clock function appear only once per page.
        boolean openDiv = false;
        boolean jsTimeIsExists = false;
        boolean jsTime2Is = false;
        String s = new String();

        s = s + "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" " +
                "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +

                "<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                "<head>" +
                "<meta http-equiv=\"Content-Type\" content=\"application/vnd.wap.xhtml+xml; charset=utf-8\"/>";

        // Row 0 provides every page-wide value. All 16 slots must be non-null, since each one read
        // here has length() called on it or is concatenated.
        String[] headArray = (String[]) pages.elementAt(0);


        // Keywords, the title, headings and text content pass through host.toUtf8, while colours,
        // sizes and urls are inserted as stored.
        if (headArray[2].length() > 0) {
            s = s + "<meta content=\"" + host.toUtf8(headArray[2]) + "\" name=\"keywords\"/>";
        }


        s = s + "<style type=\"text/css\">";


        s = s + "body { ";
        if (headArray[5].length() > 0) {
            s = s + "background-color: " + headArray[5] + ";";
        }
        // Slot 10 is the body font size in pixels. saveEdit keeps it numeric, falling back to 12.
        s = s + "font-size: " + headArray[10] + "px; }";

        // Class b is the bordered box for p rows saved with "yes". Slot 15 adds the border colour
        // only when it is set.
        s = s + ".b{text-decoration: none; border:solid" +
                ((headArray[15].length() > 0) ? " " + headArray[15] : "") +
                ";padding: 4px; border-width: 1px; BACKGROUND-COLOR: rgb(238,244,249)}";


        // Class t styles p headings, using slot 8 as background, slot 6 as colour and slot 7 as
        // size.
        s = s + ".t{border: solid" + ((headArray[15].length() > 0) ? " " + headArray[15] : "") +
                "; border-width: 1px;";
        if (headArray[8].length() > 0) {
            s = s + " BACKGROUND-COLOR: " + headArray[8] + ";";
        }
        if (headArray[6].length() > 0) {
            s = s + " color: " + headArray[6] + ";";
        }
        s = s + "font-size: " + headArray[7] + "px; TEXT-ALIGN: center}";


        if (headArray[13].length() > 0) {
            s = s + " a:link { text-decoration: underline; color : " + headArray[13] + " }";
        }

        if (headArray[12].length() > 0) {
            s = s + " a:visited { text-decoration: underline; color : " + headArray[12] + " }";
        }

        if (headArray[11].length() > 0) {
            s = s + " a:hover { text-decoration: none; color : " + headArray[11] + " }";
        }

        s = s + "</style>";

        s = s + "<title>" + host.toUtf8(headArray[3]) + "</title></head>";


        s = s + "<body";

        if (headArray[4].length() > 0) {
            s = s + " background=\"" + headArray[4] + "\"";
        }

        s = s + ">";


        // Starts at 1 because row 0 is already used for the head. Rows with an unknown tag add
        // nothing.
        for (int i = 1; i < pages.size(); i++) {
            String[] array = (String[]) pages.elementAt(i);
            if (array[0].equals("p")) {

                // Each p row closes the previous div before opening its own. Blocks after a p
                // therefore sit inside that div until the next p, and blocks before the first p
                // sit directly in body.
                if (openDiv) {
                    s = s + "</div><div";

                } else {
                    s = s + "<div";
                    openDiv = true;
                }

                if (!array[1].equals("")) {
                    s = s + " align=\"" + array[1] + "\"";
                }

                if (array[4].equals("yes")) {
                    s = s + " class=\"b\"";
                }
                if (array[3].length() > 0) {
                    s = s + " style=\"background-color:" + array[3] + "\"";
                }
                s = s + ">";
                if (array[2].length() > 0) {    //title
                    s = s + "<div";
                    // The heading gets class t only when a heading colour or background is set.
                    if (headArray[6].length() > 0 || headArray[8].length() > 0) {
                        s = s + " class=\"t\"";
                    }
                    s = s + ">" + host.toUtf8(array[2]) + "</div>";
                }
            } else if (array[0].equals("hc")) {            //html-code
                s = s + host.toUtf8(array[1]);
            } else if (array[0].equals("ex")) {                  //external ref
                s = s + "<a href=\"" + array[2] + "\"";
                if (array[3].length() > 0) {
                    s = s + " title=\"" + host.toUtf8(array[3]) + "\"";
                }
                s = s + ">" + host.toUtf8(array[1]) + "</a>" + array[4];
            } else if (array[0].equals("img")) {
                s = s + "<img src=\"" + array[1] + "\"" +
                        " alt=\"" + host.toUtf8(array[2]) + "\" />" + array[3];
            } else if (array[0].equals("eximg")) {
                s = s + "<a href=\"" + array[1] + "\"";
                if (array[3].length() > 0) {
                    s = s + " title=\"" + host.toUtf8(array[3]) + "\"";
                }
                s = s + "><img src=\"" + array[2] + "\" /></a>" + array[4];
            } else if (array[0].equals("jshel")) {                //js hello
                s = s + "<script type=\"text/javascript\">\n" +
                        "alert(\"" + host.toUtf8(array[1]) + "\");\n" +
                        "</script>";
            } else if (array[0].equals("jstim")) {                //js time
                // The function is defined before the first jstim block. Every jstim block writes
                // an element with the same id "tim" and calls the function once.
                if (!jsTimeIsExists) {
                    s = s + "<script language=\"JavaScript\">\n" +
                            "function fulltime() {    var time=new Date();    tim.innerHTML=time.toLocaleString(); }    " +
                            "</script>\n";
                    jsTimeIsExists = true;
                }

                s = s + "<font name=\"tim\" id=\"tim\"" +
                        ((array[1].length() > 0) ? " color=\"" + array[1] + "\"" : "") + ">" +

                        "</font>" +
                        "<script language=\"JavaScript\">" +
                        "fulltime()" +
                        "</script>" +
                        array[2];

            } else if (array[0].equals("jstim2")) {                //js running time
                // Same pattern with id "tim2", but the function schedules itself every 500 ms, so
                // that clock keeps updating.
                if (!jsTime2Is) {
                    s = s + "<script language=\"JavaScript\">\n" +
                            "function fulltime2() {    var time=new Date();    tim2.innerHTML=time.toLocaleString(); setTimeout('fulltime2()',500);}    " +
                            "</script>\n";
                    jsTime2Is = true;
                }

                s = s + "<font name=\"tim2\" id=\"tim2\"" +
                        ((array[1].length() > 0) ? " color=\"" + array[1] + "\"" : "") + ">" +

                        "</font>" +
                        "<script language=\"JavaScript\">" +
                        "fulltime2()" +
                        "</script>" +
                        array[2];

            }


        }
        // Closes the div left open by the last p row, if any.
        if (openDiv) {
            s = s + "</div>";
        }


        s = s + "</body></html>";
        return s;
    }


    //--menu managers-------------------------------------------------------------------------
    final void showPageList() {

        // Rebuilds the row list from pages and makes it the live screen. Row 0 is labelled without
        // a number, while block rows carry their index, so the label "3." is pages index 3, the
        // value n and menu.selected hold for that row.
        state = 2;
        // Only the settings row and the p, hc, img, ex and eximg rows get an index prefix. The
        // three js kinds have fixed labels, and an unknown tag shows "-".
        menu = null;


        String[] pagesStrings = new String[pages.size()];
        for (int i = 0; i < pages.size(); i++) {
            String[] array = (String[]) pages.elementAt(i);
            if (array[0].equals("p")) {
                pagesStrings[i] = i + ". \u0412\u044b\u0440\u0430\u0432\u043d\u0438\u0432\u0430\u043d\u0438\u0435";
            } else if (array[0].equals("hc")) {
                pagesStrings[i] = i + ". html-\u043a\u043e\u0434";
            } else if (array[0].equals("img")) {
                pagesStrings[i] = i + ". \u041a\u0430\u0440\u0442\u0438\u043d\u043a\u0430";
            } else if (array[0].equals("ex")) {
                pagesStrings[i] = i + ". \u0421\u0441\u044b\u043b\u043a\u0430";
            } else if (array[0].equals("eximg")) {
                pagesStrings[i] = i + ". \u041a\u0430\u0440\u0442\u0438\u043d\u043a\u0430-\u0441\u0441\u044b\u043b\u043a\u0430";
            } else if (array[0].equals("met")) {
                pagesStrings[i] = "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0441\u0442\u0440\u0430\u043d\u0438\u0446\u044b";
            } else if (array[0].equals("jshel")) {
                pagesStrings[i] = "js \u043f\u0440\u0438\u0432\u0435\u0442\u0441\u0442\u0432\u0438\u0435";
            } else if (array[0].equals("jstim")) {
                pagesStrings[i] = "js \u0432\u0440\u0435\u043c\u044f";
            } else if (array[0].equals("jstim2")) {
                pagesStrings[i] = "js \u0438\u0434\u0443\u0449\u0435\u0435 \u0432\u0440\u0435\u043c\u044f";
            } else {
                pagesStrings[i] = "-";
            }
        }
        // Puts the canvas back on the display, since the list is drawn on the host rather than on
        // a Form.
        Display.getDisplay(host.midlet).setCurrent(host);
        menu = new MenuList(pagesStrings, width, height, this);
        menu.setTitle("\u0420\u0435\u0434\u0430\u043a\u0442\u043e\u0440 \u0441\u0442\u0440\u0430\u043d\u0438\u0446\u044b");
        // Restores the highlight to row n, so after an edit or move the cursor stays on the same
        // index.
        menu.selected = n;
        menu.showSelected();
        // Example: with 3 rows and a capped width of 240, mf[1] = (240 - 100) / 2 = 70 and, for
        // height 320, mf[2] = 250. If host.width is 100 or less, mf is left as it was.
        if (pages.size() < 4) {
            if (host.width > 100) {
                host.mf[1] = (width - 100) / 2;
                host.mf[2] = height - 70;
                host.mf[0] = 1;
            }
        } else {
            host.mf[0] = 0;
        }

        // update draws the host background once before painting this new list.
        refreshPending = true;
    }

    private final void openAddMenu() {


        // State 3 makes handleSelect pass the picked index to openEditor as a new-block type. n
        // still holds the row the block will follow.
        state = 3;

        // Order matters: indexes 0 to 7 are openEditor's types p, hc, ex, img, eximg, jshel, jstim
        // and jstim2, and the last entry returns to the list.
        String[] pagesStrings = {"\u0412\u044b\u0440\u0430\u0432\u043d\u0438\u0432\u0430\u043d\u0438\u0435", "html-\u043a\u043e\u0434", "\u0421\u0441\u044b\u043b\u043a\u0430", "\u041a\u0430\u0440\u0442\u0438\u043d\u043a\u0430", "\u041a\u0430\u0440\u0442\u0438\u043d\u043a\u0430-\u0441\u0441\u044b\u043b\u043a\u0430", "js \u043f\u0440\u0438\u0432\u0435\u0442\u0441\u0442\u0432\u0438\u0435", "js \u0432\u0440\u0435\u043c\u044f", "js \u0438\u0434\u0443\u0449\u0435\u0435 \u0432\u0440\u0435\u043c\u044f", "\u041e\u0442\u043c\u0435\u043d\u0430"};


        menu = new MenuList(pagesStrings, width, height, this);
        menu.setTitle("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c");
        menu.showSelected();
        Display.getDisplay(host.midlet).setCurrent(host);
        refreshPending = true;


        host.mf[0] = 0;


    }

    private final void openItemMenu() {


        // Row 0 cannot be moved or deleted. For n = 0 the state stays 2 and only mf[0] is cleared.
        if (n > 0) {
            state = 6;

            // handleSelect maps index 1 to a swap with the row above, 2 to a swap with the row
            // below, 3 to removal, and 0 back to the list.
            String[] itemString = {"\u041e\u0442\u043c\u0435\u043d\u0430", "\u041f\u0435\u0440\u0435\u0434\u0432\u0438\u043d\u0443\u0442\u044c \u0432\u0432\u0435\u0440\u0445", "\u041f\u0435\u0440\u0435\u0434\u0432\u0438\u043d\u0443\u0442\u044c \u0432\u043d\u0438\u0437", "\u0423\u0434\u0430\u043b\u0438\u0442\u044c"};


            menu = new MenuList(itemString, width, height, this);
            menu.setTitle("\u0418\u0437\u043c\u0435\u043d\u0438\u0442\u044c");
            menu.showSelected();
            refreshPending = true;
        }

        host.mf[0] = 0;

    }

    private final void openSaveMenu() {
        state = 7;


        // Index 1 serializes pages and writes the record; index 0 returns to the list.
        String[] saveString =
                {"\u041e\u0442\u043c\u0435\u043d\u0430", "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c"};

        menu = new MenuList(saveString, width, height, this);
        menu.setTitle("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0441\u0442\u0440\u0430\u043d\u0438\u0446\u0443?");
        menu.showSelected();
        refreshPending = true;

        host.mf[0] = 0;

    }


    //-- helpers-----------------------------------------------------------------------------


    private final String sanitize(String name) {
        //leave only a-z, A-Z, 0-9, '.', '_' and '-'

        StringBuffer sb = new StringBuffer();

        // Example: "my page!.xhtml" becomes "mypage.xhtml". A name with no allowed characters
        // becomes "".
        char[] name_char = name.toCharArray();

        for (int i = 0; i < name_char.length; i++) {
            if ((name_char[i] >= '0' && name_char[i] <= '9') ||
                    (name_char[i] >= 'A' && name_char[i] <= 'Z') ||
                    (name_char[i] >= 'a' && name_char[i] <= 'z') ||
                    (name_char[i] == '.') || (name_char[i] == '_') || (name_char[i] == '-')) {
                sb.append(name_char[i]);
            }

        }
        return sb.toString();

    }

    /**
     * Returns str as an int only if it is non-empty and every character is an ASCII digit.
     * Otherwise it returns def.
     */
    public final int getSelectedIndex(String str, int def) {
        boolean isInt = true;
        if (str.length() == 0) {
            isInt = false;
        } else {
            char[] strDef = str.toCharArray();
            for (int i = 0; i < strDef.length; i++) {
                char s = strDef[i];
                // Any sign, space or letter fails the check, so "-3" and " 7" return def.
                if ((s < '0') | (s > '9')) {
                    isInt = false;
                }

            }
        }

        // parseInt would throw for a digit string too large for an int. The 2-character limit on
        // the size fields keeps their values at 99 or below.
        return isInt ? Integer.parseInt(str) : def;

    }

    /**
     * Writes rows separated by "<1/>" and slots separated by "<2/>". Example: rows
     * {"met","a.xhtml"} and {"hc","x"} give "met<2/>a.xhtml<1/>hc<2/>x".
     */
    private final String serialize() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pages.size(); i++) {
            // Separators go only between items, so no separator appears at the start or end and
            // split recovers the same count.
            if (i > 0) {
                sb.append("<1/>");
            }

            String line[] = (String[]) pages.elementAt(i);
            for (int j = 0; j < line.length; j++) {
                if (j > 0) {
                    sb.append("<2/>");
                }
                sb.append(line[j]);
            }


        }

        return sb.toString();


    }

    /**
     * Reverses serialize: the text is split into rows and then into slots, and the rows are
     * appended to pages in order.
     */
    private final void loadPage(String page) {
        StringBuffer string = new StringBuffer("<1/>");
        StringBuffer line = new StringBuffer("<2/>");
        String inString = page;
        String[] parts = split(string.toString(), inString);
        for (int i = 0; i < parts.length; i++) {
            String[] blocks = split(line.toString(), parts[i]);
            if (i == 0) {
                // The first row's slot 1 becomes pageName, matching what saveEdit does for row 0.
                pageName = blocks[1];
            }

            pages.addElement(blocks);
        }
    }

    /**
     * Returns the pieces of str between occurrences of sp, keeping empty pieces. Example:
     * split("<1/>", "a<1/>b<1/>") gives "a", "b", "". An input with no sp, including "", gives a
     * single piece.
     */
    private final String[] split(String sp, String str) {
        String[] array;
        Vector vector = new Vector();
        int offset = 0;
        int len = 0;
        int k = 0;
        // An empty separator returns str whole, since indexOf with an empty pattern would match at
        // every offset.
        if (sp.equals("")) {
            array = new String[1];
            array[0] = str;
            return array;
        }
        while (k > -1) {
            k = str.indexOf(sp, offset);
            if (k == -1) {
                // The text after the last separator is always added, so the result has one more
                // piece than there are separators.
                vector.addElement(str.substring(offset, str.length()));
                break;
            }
            vector.addElement(str.substring(offset, k));
            offset = k + sp.length();
            k++;
            len++;
        }
        array = new String[vector.size()];
        vector.copyInto(array);
        return array;
    }

    /**
     * Replaces every occurrence of patern in s2 with s1. Example: ("<1/>", "", "a<1/>b<1/>c")
     * gives "abc".
     */
    private final String replaceAll(String patern, String s1, String s2) {
        String newStr = s2;
        int k = 0;
        int ist = 0;

        while ((k = newStr.indexOf(patern, ist)) > -1) {
            newStr = newStr.substring(0, k) +
                    s1 +
                    newStr.substring(k + patern.length(), newStr.length());
            // The search resumes just after the inserted text, so the replacement itself is not
            // searched again.
            ist = k + s1.length();
        }

        return newStr;
    }


    //----Bookmark---------------------------------------------------------------------

    final String bookmark() {

        // The bookmark is the stored record with a fixed prefix, so restoreBookmark can recognise
        // it and read the same row format.
        String s = host.readRecord("xhtml",1);
        return "masteru3:" + s;

    }

    /**
     * Returns false and leaves pages as it is when the prefix is missing. Otherwise it appends the
     * decoded rows and returns true.
     */
    final boolean restoreBookmark(String bm) {
        String s = null;
        if (bm.indexOf("masteru3:") == 0) {
            // 9 is the length of the "masteru3:" prefix checked above, so the remaining text
            // starts at the first row.
            s = bm.substring(9, bm.length());
            String[] parts = split("<1/>", s);

            for (int i = 0; i < parts.length; i++) {
                String[] p_blocks = split("<2/>", parts[i]);
                if (i == 0) {
                    // A settings row without exactly 16 slots is replaced by the default row. The
                    // method then returns at once, so no later rows are read.
                    if (p_blocks.length != 16) {
                        String[] array = new String[16];

                        array[0] = "met"; //type
                        array[1] = "page.xhtml";//page name
                        array[2] = ""; //keywords
                        array[3] = "\u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0441\u044c";//title
                        array[4] = "";//bg img
                        array[5] = "";//bg color
                        array[6] = "white";//header text color
                        array[7] = "16";//header text size
                        array[8] = "rgb(51,98,153)";//header bg color
                        array[9] = "black";//text color
                        array[10] = "12";//text size
                        array[11] = "red";//link hover color
                        array[12] = "#ffc000";//link visited color
                        array[13] = "";//link color
                        array[14] = ""; //link size
                        array[15] = "";//border line color
                        pages.addElement(array);

                        return true;

                    }

                    // A valid settings row is kept as loaded, and its slot 1 becomes pageName.
                    pages.addElement(p_blocks);
                    pageName = p_blocks[1];
                } else {
                    pages.addElement(p_blocks);
                }
            }
            return true;
        }

        return false;

    }


    /**
     * Returns pageName up to its first dot. Example: "news.xhtml" gives "news", while ".xhtml" or
     * "readme" give "page".
     */
    final String baseName() {


        String s = "";
        int i = 0;

        i = pageName.indexOf('.');
        // i > 0 alone decides this; a dot at index 0 would leave an empty name, so the default is
        // used instead.
        if (i > -1 && i > 0) {
            s = pageName.substring(0, i);
        } else {
            s = "page";
        }
        return s;
    }

 /**
  * Both getters return host values directly, so they report whatever host last stored.
  */
 public final int getFire() {
    return host.fire;
}

public final int getMoveY() {
    return host.moveY;
}



}
