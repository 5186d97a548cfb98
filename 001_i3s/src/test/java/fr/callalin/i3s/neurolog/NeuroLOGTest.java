/*
 * Integration tests for NeuroLOG against a local database server and a display. Once per class a
 * scratch database is dropped and recreated with tables built from the shipped schema. The shared
 * connection con is opened on it and closed, with the database dropped, after the last test. GUI
 * steps run on the test thread, with a Dialogs thread started first to answer the option panes
 * they raise and its recorded messages checked afterwards. Volumes come from Image4DTest.write and
 * a hand-built DICOM file, and camera grey levels are read through Grey.
 */
package fr.callalin.i3s.neurolog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.callalin.i3s.image4d.Image4DTest;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** NeuroLOG on the MariaDB at localhost:3306 (root, empty password), under Xvfb. */
public class NeuroLOGTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String DB = "neurolog_test";
    static Connection con;

    @BeforeClass
    public static void createTables() throws Exception {
        // Connects to the server's system database first, since the scratch database may not exist
        // yet.
        Connection root = DriverManager.getConnection("jdbc:mysql://localhost:3306/mysql", "root", "");
        Statement st = root.createStatement();
        st.executeUpdate("DROP DATABASE IF EXISTS " + DB);
        st.executeUpdate("CREATE DATABASE " + DB);
        st.executeUpdate("USE " + DB);
        // the tables as createDB makes them from the shipped schema
        for (Table t : DataBase.parse(NeuroLOG.find("neurolog.schema")).elementAt(0).tables) {
            // Each table gets an AUTO_INCREMENT idx primary key ahead of the schema columns, which
            // is why the live tables show an extra leading IntColumn.
            String cmd = "CREATE TABLE " + t.getName() + "(idx INT NOT NULL AUTO_INCREMENT, ";
            for (Column c : t.getColumns()) cmd += c.name + " " + c.type + ", ";
            st.executeUpdate(cmd + "PRIMARY KEY(idx));");
        }
        root.close();
        // con stays open for all tests and is closed in dropTables.
        con = DriverManager.getConnection("jdbc:mysql://localhost:3306/" + DB, "root", "");
    }

    @AfterClass
    public static void dropTables() throws Exception {
        con.createStatement().executeUpdate("DROP DATABASE " + DB);
        con.close();
    }

    /**
     * A one-line fingerprint: the table name, then the simple class name of each column in order.
     */
    private static String classes(Table t) {
        String s = t.getName();
        for (Column c : t.getColumns()) s += " " + c.getClass().getSimpleName();
        return s;
    }

    private static Table table(DataBase db, String name) {
        for (Table t : db.tables)
            if (t.getName().equals(name)) return t;
        throw new AssertionError("no table " + name);
    }

    @Test
    public void shippedSchemaParsesAndComesBackFromTheDatabase() throws Exception {
        Vector<DataBase> dbs = DataBase.parse(NeuroLOG.find("neurolog.schema"));
        assertEquals(1, dbs.size());
        DataBase db = dbs.elementAt(0);
        assertEquals("neurolog", db.name);
        assertEquals(2, db.tables.size());
        assertEquals("patient StringColumn StringColumn StringColumn DateColumn", classes(table(db, "patient")));
        assertEquals("image StringColumn StringColumn IntColumn IntColumn IntColumn URLColumn", classes(table(db, "image")));

        // Parsed from the live connection, the database carries the scratch name and each table
        // starts with the idx column added in createTables.
        DataBase live = DataBase.parse(con);
        assertEquals(DB, live.name);
        assertEquals("patient IntColumn StringColumn StringColumn StringColumn DateColumn", classes(table(live, "patient")));
        assertEquals("image IntColumn StringColumn StringColumn IntColumn IntColumn IntColumn URLColumn", classes(table(live, "image")));
    }

    /**
     * Depth-first search for a component of the given kind; when text is given, only buttons whose
     * text equals it match.
     */
    static <T extends Component> T find(Container c, Class<T> kind, String text) {
        for (Component k : c.getComponents()) {
            if (kind.isInstance(k) && (text == null || (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))))
                return kind.cast(k);
            // A JMenu keeps its items in its popup menu, not among its own children, so the popup
            // is searched as well.
            if (k instanceof JMenu) {
                T t = find(((JMenu) k).getPopupMenu(), kind, text);
                if (t != null) return t;
            }
            if (k instanceof Container) {
                T t = find((Container) k, kind, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Only JFrames count, so an AWT frame with the same title is passed over.
     */
    static JFrame frame(String title) {
        for (Frame f : Frame.getFrames())
            if (f.isDisplayable() && f.getTitle().equals(title) && f instanceof JFrame) return (JFrame) f;
        return null;
    }

    private static int count(String table) throws Exception {
        ResultSet r = con.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
        r.next();
        return r.getInt(1);
    }

    /** Fills the Import window's row and presses Import; returns the dialogs it raised. */
    private static String importRow(Table image, Object... cells) throws Exception {
        // edit opens the "image table" window; the cells go into row 0 from column 1 on, and
        // column 0 is not set.
        image.edit(con);
        JFrame f = frame("image table");
        for (int i = 0; i < cells.length; i++) image.setValueAt(cells[i], 0, i + 1);
        // The Dialogs thread must run before the click, which can raise modal dialogs that block
        // until answered.
        Dialogs d = new Dialogs();
        find(f.getContentPane(), AbstractButton.class, "Import").doClick();
        d.interrupt();
        // The window may already be gone after the click, so it is disposed only if still
        // displayable; "[]" from seen() means no dialog appeared.
        if (f.isDisplayable()) f.dispose();
        return d.seen();
    }

    @Test
    public void importInsertsARowAndRefusesEmptyOrInvalidCells() throws Exception {
        Table image = table(DataBase.parse(con), "image");
        int before = count("image");
        // A valid row raises no dialog and adds one row.
        assertEquals("[]", importRow(image, "p1", "MR", "4", "3", "2", "file:/data/p1.inr"));
        assertEquals(before + 1, count("image"));
        // Each bad cell is reported: null as an empty column, text that fails the column's type as
        // an invalid value.
        assertTrue(importRow(image, "p1", "MR", "4", null, "2", "file:/x").contains("Empty column YDim"));
        assertTrue(importRow(image, "p1", "MR", "4", "three", "2", "file:/x").contains("Invalid value 'three'"));
        assertTrue(importRow(image, "p1", "MR", "4", "3", "2", "no url").contains("Invalid value 'no url'"));
        Table patient = table(DataBase.parse(con), "patient");
        patient.edit(con);
        JFrame f = frame("patient table");
        patient.setValueAt("p1", 0, 1);
        patient.setValueAt("Doe", 0, 2);
        patient.setValueAt("John", 0, 3);
        // Month 13 and day 45 make the date invalid.
        patient.setValueAt("1970-13-45", 0, 4);
        Dialogs d = new Dialogs();
        find(f.getContentPane(), AbstractButton.class, "Import").doClick();
        d.interrupt();
        f.dispose();
        assertTrue(d.seen(), d.seen().contains("Invalid value '1970-13-45'"));
        // The failed imports leave the image table one row up from the start.
        assertEquals(before + 1, count("image"));

        image.display(con);
        JFrame shown = frame("image table");
        JTable grid = find(shown.getContentPane(), JTable.class, null);
        assertEquals(before + 1, grid.getRowCount());
        // The new row comes last, at index before, and column 6 holds its URL.
        assertEquals("file:/data/p1.inr", grid.getValueAt(before, 6));
        shown.dispose();
    }

    /** A 2x2x1 unsigned 32-bit volume holding 0, 1, 4294967294 and 4294967295. */
    private File volume() throws Exception {
        // The two top values lie above Integer.MAX_VALUE, so the volume tests 32-bit voxels read
        // as unsigned.
        return Image4DTest.write(tmp.newFile("u32.inr"), "unsigned fixed", 32, true, 2, 2, 1, 1,
                                 new long[] {0, 1, 0xFFFFFFFEL, 0xFFFFFFFFL}, false);
    }

    /** The smallest DICOM file ImageJ reads: a 3x2 16-bit monochrome image. */
    private File dicom() throws Exception {
        // A 128-byte zero preamble and the "DICM" marker, then the elements.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[128]);
        b.write("DICM".getBytes("US-ASCII"));
        element(b, 0x0002, 0x0010, "UI", "1.2.840.10008.1.2.1\0".getBytes("US-ASCII"));
        element(b, 0x0028, 0x0002, "US", new byte[] {1, 0});
        element(b, 0x0028, 0x0004, "CS", "MONOCHROME2 ".getBytes("US-ASCII"));
        element(b, 0x0028, 0x0010, "US", new byte[] {2, 0});
        element(b, 0x0028, 0x0011, "US", new byte[] {3, 0});
        element(b, 0x0028, 0x0100, "US", new byte[] {16, 0});
        element(b, 0x0028, 0x0101, "US", new byte[] {16, 0});
        element(b, 0x0028, 0x0103, "US", new byte[] {0, 0});
        byte[] pixels = new byte[12];
        // Six 16-bit little-endian samples, 0, 40, ... 200, fill the 3x2 image; each high byte
        // stays 0.
        for (int i = 0; i < 6; i++) pixels[2 * i] = (byte) (40 * i);
        // The pixel element is written by hand: its VR is followed by two zero bytes and a 32-bit
        // length of 12, not the 16-bit length element writes.
        b.write(new byte[] {(byte) 0xE0, 0x7F, 0x10, 0, 'O', 'W', 0, 0, 12, 0, 0, 0});
        b.write(pixels);
        File f = tmp.newFile("slice.dcm");
        Files.write(f.toPath(), b.toByteArray());
        return f;
    }

    /**
     * Writes group, element and value length as 16-bit little-endian numbers around the two-letter
     * VR, then the value bytes.
     */
    private static void element(ByteArrayOutputStream b, int group, int elem, String vr, byte[] value) throws Exception {
        b.write(new byte[] {(byte) group, (byte) (group >> 8), (byte) elem, (byte) (elem >> 8)});
        b.write(vr.getBytes("US-ASCII"));
        b.write(new byte[] {(byte) value.length, (byte) (value.length >> 8)});
        b.write(value);
    }

    @Test
    public void displayOpensAViewerOrFallsBackToImageJAndInvertShowsTheInvertedImage() throws Exception {
        // The private static field dcm is reached by reflection and, if empty, given a fresh
        // ImageJ DICOM reader, so the display below fills an instance the test can inspect.
        java.lang.reflect.Field dcm = NeuroLOG.class.getDeclaredField("dcm");
        dcm.setAccessible(true);
        if (dcm.get(null) == null) dcm.set(null, new ij.plugin.DICOM());

        String inr = volume().getPath();
        NeuroLOG.display(inr);
        Viewer shown = (Viewer) frame("Viewer: " + inr);
        int h = shown.getHeight();
        // Menu and item positions are fixed indices: menu 1 item 9 must enlarge the window and
        // menu 0 item 0 close it; the listeners get a null event.
        java.awt.Menu scale = shown.getMenuBar().getMenu(1);
        scale.getItem(9).getActionListeners()[0].actionPerformed(null);
        assertTrue(shown.getHeight() > h);
        shown.getMenuBar().getMenu(0).getItem(0).getActionListeners()[0].actionPerformed(null);
        assertTrue(!shown.isDisplayable());

        String dcmPath = dicom().getPath();
        // A DICOM file goes to ImageJ; a width of 3 and an ImageJ image named after the file show
        // it was read.
        NeuroLOG.display(dcmPath);
        assertEquals(3, ((ij.plugin.DICOM) dcm.get(null)).getWidth());
        assertNotNull(ij.WindowManager.getImage("slice.dcm"));

        String url = new File(inr).toURI().toString();
        // The row's URL points at the 32-bit volume, so Invert works on known values.
        con.createStatement().executeUpdate("INSERT INTO image VALUES(0, 'p2', 'MR', 2, 2, 1, '" + url + "')");
        new NeuroLOG("tester", con);
        JFrame main = frame("NeuroLOG prototype (user: tester)");
        assertNotNull(find(main.getJMenuBar(), JMenuItem.class, "Search image..."));
        // The answer to the "Select image to process" input is the URL inserted above.
        Dialogs d = new Dialogs(url);
        find(main.getJMenuBar(), JMenuItem.class, "Invert ...").doClick();
        d.interrupt();
        assertTrue(d.seen(), d.seen().contains("Select image to process"));
        Viewer v = (Viewer) frame("Viewer: " + url);
        assertNotNull(v);
        // voxel (0,0,0) held 0: inverted, it is the maximum, 4294967295, the top grey level
        fr.callalin.i3s.image4d.SliceCamera xy = null;
        // Picks out the xy camera, plane 2, among the viewer's components.
        for (Component c : v.tricam.getComponents())
            if (c instanceof fr.callalin.i3s.image4d.SliceCamera
                && ((fr.callalin.i3s.image4d.SliceCamera) c).getCamera().plane() == 2) xy = (fr.callalin.i3s.image4d.SliceCamera) c;
        // Four grey levels for the 2x2 slice: the inverted 0 is the top level 255 and the inverted
        // maximum, voxel 3, is 0.
        int[] grey = new int[4];
        xy.getCamera().startProduction(new Grey(grey));
        assertEquals(255, grey[0]);
        assertEquals(0, grey[3]);
        main.dispose();
    }

    private static int windows(String title) {
        int n = 0;
        for (Frame f : Frame.getFrames())
            if (f.isDisplayable() && f.getTitle().equals(title)) n++;
        return n;
    }

    @Test
    public void firstStartCreatesTheDatabaseAndALaterStartLogsIn() throws Exception {
        // The test is skipped, not failed, when a database named neurolog exists, since the first
        // start below expects it to be missing.
        ResultSet dbs = con.getMetaData().getCatalogs();
        while (dbs.next()) Assume.assumeFalse("database neurolog exists already", dbs.getString(1).equals("neurolog"));
        String title = "NeuroLOG prototype (user: tester)";
        int before = windows(title);
        // answers: root password (empty), then the login and password to create
        Dialogs d = new Dialogs("", "tester", "secret");
        NeuroLOG.main(new String[0]);
        d.interrupt();
        // Creation is announced by a dialog and opens one more main window.
        assertTrue(d.seen(), d.seen().contains("SQL DB does not exist"));
        assertEquals(before + 1, windows(title));
        // The account created from the dialog answers logs in, and the new image table holds two
        // rows.
        Connection user = DriverManager.getConnection("jdbc:mysql://localhost:3306/neurolog", "tester", "secret");
        ResultSet r = user.createStatement().executeQuery("SELECT COUNT(*) FROM image");
        r.next();
        assertEquals(2, r.getInt(1));
        user.close();
        // the fixed account of the trial login connects, and may not create tables
        Connection trial = DriverManager.getConnection("jdbc:mysql://localhost:3306/neurolog", "neurolog", "neurolog");
        try {
            trial.createStatement().executeUpdate("CREATE TABLE trial (i INT)");
            fail("the fixed account created a table");
        } catch (java.sql.SQLException e) {
            // expected
        }
        trial.close();

        // Second start: a wrong password first, rejected by a dialog, then the right one, which
        // opens another main window.
        d = new Dialogs("tester", "wrong", "tester", "secret");
        NeuroLOG.main(new String[0]);
        d.interrupt();
        assertTrue(d.seen(), d.seen().contains("Invalid user login/password"));
        assertEquals(before + 2, windows(title));
    }

    @Test
    public void createJarCopiesAJarEntryToAFile() throws Exception {
        // The outer jar holds one entry, inner.jar, whose bytes are plain text.
        File jar = tmp.newFile("outer.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("inner.jar"));
            out.write("inner content".getBytes());
        }
        // createJar returns the path of a file holding the entry's bytes, which the test deletes
        // afterwards.
        String copy = NeuroLOG.createJar(new JarFile(jar), "inner.jar");
        assertEquals("inner content", new String(Files.readAllBytes(new File(copy).toPath())));
        new File(copy).delete();
    }
}
