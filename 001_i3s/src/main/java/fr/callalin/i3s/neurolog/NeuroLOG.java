/*
 * Desktop entry point: main loads the ImageJ DICOM reader and the MySQL JDBC driver by reflection,
 * then initDB logs in, first building the database through createDB if needed, and the constructor
 * opens the window. File items show images through display, which tries Image4D and falls back to
 * ImageJ. Search and Import items appear per table only when there is a connection, and Invert
 * reads image names from it. The static driver, userName and dcm are shared, and connect needs
 * main to have set driver first.
 */
package fr.callalin.i3s.neurolog;

import fr.callalin.i3s.image4d.Image4D;
import fr.callalin.i3s.image4d.ImageData;

import ij.plugin.DICOM;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class NeuroLOG
{
  private JFrame topWindow;
  private JPanel mainPanel;
  private final int defaultX = 640, defaultY = 480;
  /**
   * Stays null if loading fails, which leaves the program without a database.
   */
  private static Driver driver = null;
  private Connection sql;
  /**
   * Set by the login prompts in initDB or createDB and shown in the window title.
   */
  private static String userName;
  /**
   * ImageJ reader reused by every display fallback.
   */
  private static DICOM dcm = null;

  public static void main(String args[])
  {
    // A class missing from the class path shows an error, and startup goes on with the fields not
    // yet loaded left null. Any other loading failure ends the program.
    try {
      ClassLoader ldr = ClassLoader.getSystemClassLoader();
      dcm = (DICOM) Class.forName("ij.plugin.DICOM", true, ldr).newInstance();
      driver = (Driver) Class.forName("com.mysql.jdbc.Driver", true, ldr).newInstance();
    } catch (ClassNotFoundException e) {
      error("Cannot load JDBC driver: check that your CLASSPATH contains the JDBC driver jar.\nSQL query functionnality will not work.", "JDBC driver error");
    } catch (Exception e) {
      error(e.getMessage(), "Error");
      System.exit(0);
    }

    // without a driver there is no database to reach: the window opens without it
    Connection sql = driver == null ? null : initDB();
    new NeuroLOG(userName, sql);
  }

  /**
   * A trial connection with the fixed neurolog account decides the path. If it works, it is closed
   * and the user logs in. If it fails with access denied or unknown database, the database is
   * taken as missing and createDB's connection is returned without a login.
   */
  private static Connection initDB()
  {
    Connection sql = null;
    try {
      try {
	connect("jdbc:mysql://localhost:3306/neurolog", "neurolog", "neurolog").close();
      } catch (SQLException e) {
	if (e.getMessage().contains("Access denied") || e.getMessage().contains("Unknown database")) {
	  info("It looks like the NeuroLOG DB was not created already.\nYou will be prompted for your SQL server root login to create\nand initialize it.", "SQL DB does not exist");
	  sql = createDB();
	  if (sql == null) {
	    error("Cannot create SQL DB.\nSQL query functionnality will not work.", "DB creation error");
	    return null;
	  } else {
	    return sql;
	  }
	} else {
	  // Other SQL failures reach the outer catch, which reports them and returns null.
	  throw e;
	}
      }

      // Repeats until a login works; a wrong pair shows an error, and cancelling either prompt
      // ends the program.
      while (sql == null) {
	userName = (String) JOptionPane.showInputDialog(null, "Enter SQL user login:", "Login", JOptionPane.PLAIN_MESSAGE, null, null, "");
	if (userName == null) System.exit(0);
	String pw = (String) JOptionPane.showInputDialog(null, "Enter SQL user password:", "Login", JOptionPane.PLAIN_MESSAGE, null, null, "");
	if (pw == null) System.exit(0);

	try {
	  sql = connect("jdbc:mysql://localhost:3306/neurolog", userName, pw);
	} catch (SQLException e) {
	  error("Invalid user login/password", "Login error");
	}
      }
    } catch (SQLException e) {
      error(e.getMessage(), "SQL error");
    }
    
    return sql;
  }

  /**
   * Working as root, creates the database, the trial account and the user's account, builds each
   * schema table, then reconnects as the new user to add sample rows. Returns that connection, or
   * null on a cancelled root prompt, an empty new login or an SQL error.
   */
  private static Connection createDB()
  {
    Statement stmt;
    String rootpw = (String) JOptionPane.showInputDialog(null, "Enter SQL root password:", "Login", JOptionPane.PLAIN_MESSAGE, null, null, "");
    if (rootpw == null) return null;

    try {
      Connection sql = connect("jdbc:mysql://localhost:3306/mysql", "root", rootpw);
      stmt = sql.createStatement();
      stmt.executeUpdate("CREATE DATABASE neurolog");
      // The fixed account only serves initDB's trial login, so it gets a right that lets it connect
      // and neither reads nor changes the data.
      stmt.executeUpdate("GRANT SHOW VIEW ON neurolog.* TO 'neurolog'@'localhost' IDENTIFIED BY 'neurolog';");

      userName = (String) JOptionPane.showInputDialog(null, "Enter desired SQL user login:", "Login", JOptionPane.PLAIN_MESSAGE, null, null, "");
      String pw = (String) JOptionPane.showInputDialog(null, "Enter desired SQL user password:", "Login", JOptionPane.PLAIN_MESSAGE, null, null, "");
      if (userName == null || userName.length() == 0 || pw == null || pw.length() == 0) {
	error("Invalid user login/password input", "SQL user creation error");
	sql.close();
	return null;
      }

      DataBase db = null;

      try {
	// Only the first database in the schema file is used; a parse failure ends the program.
	db = DataBase.parse(find("neurolog.schema")).elementAt(0);
      } catch(Exception e) {
	error(e.getMessage(), "Schema parse error");
	System.exit(0);
      }

      // The grant, the USE and the later reconnect all go by db.name, so the schema must name the
      // database created above.
      stmt.executeUpdate("GRANT SELECT,INSERT,UPDATE,DELETE ON " + db.name + ".* TO '" + escape(userName) + "'@'localhost' IDENTIFIED BY '" + escape(pw) + "';");
      stmt.executeUpdate("USE " + db.name);

      for (Table t : db.tables) {
	// Each table gets an auto-increment idx key before the schema columns, which are pasted as
	// written. For example, columns name VARCHAR(20) and size INT give CREATE TABLE t(idx INT NOT
	// NULL AUTO_INCREMENT, name VARCHAR(20), size INT, PRIMARY KEY(idx));.
	String cmd = "CREATE TABLE " + t.getName() + "(idx INT NOT NULL AUTO_INCREMENT, ";
	Column[] col = t.getColumns();
	
	for (int i=0; i<col.length; i++)
	  cmd += col[i].name + " " + col[i].type + ", ";

	cmd = cmd + "PRIMARY KEY(idx));";
	stmt.executeUpdate(cmd);
      }

      // Reconnecting as the new user leaves the returned connection with only that user's rights.
      sql.close();
      sql = connect("jdbc:mysql://localhost:3306/" + db.name, userName, pw);
      stmt = sql.createStatement();
      // A 0 for idx lets MySQL assign the next auto-increment value. The other values must follow
      // the schema's column order for the patient and image tables.
      stmt.executeUpdate("INSERT INTO patient VALUES(0, 'jsample', 'Sample', 'Jane', '1973-12-05');");
      stmt.executeUpdate("INSERT INTO image VALUES(0, 'jsample', 'MR', 90, 130, 80, 'http://data-host.example/neurodata/brain.inr');");
      stmt.executeUpdate("INSERT INTO image VALUES(0, 'jsample', 'MR', 256, 256, 1, 'http://data-host.example/neurodata/slice.dcm');");

      return sql;
    } catch (SQLException e) {
      error(e.getMessage(), "SQL error");
    } 

    return null;
  }

  // escapes a value for use inside a single-quoted SQL string literal
  private static String escape(String s)
  {
    // Backslashes are doubled first so that the ones added before quotes are not doubled again:
    // o'k becomes o\'k.
    return s.replace("\\", "\\\\").replace("'", "\\'");
  }

  /**
   * The connection may be null. Otherwise its live schema, read through DataBase.parse, adds one
   * Search item and one Import item per table, and a failure reading it ends the program.
   */
  public NeuroLOG(String userName, Connection sql)
  {
    this.sql = sql;
    topWindow = new JFrame("NeuroLOG prototype (user: " + userName + ")");
    topWindow.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    DataBase db = null;

    if (this.sql != null) {
      try {
	db = DataBase.parse(this.sql);
      } catch (Exception e) {
	error(e.getMessage(), "Schema parse error");
	System.exit(0);
      }
    }

    JMenuBar menu = new JMenuBar();
    topWindow.setJMenuBar(menu);

    JMenu m = new JMenu("File");
    menu.add(m);

    JMenuItem mi = new JMenuItem("Open local image file...");
    m.add(mi);
    mi.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent event) {
	  File f = open();
	  if (f != null) display(f.toString());
	}});

    mi = new JMenuItem("Open URL...");
    m.add(mi);
    mi.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent event) {
	  String f = (String) JOptionPane.showInputDialog(null, "URL:", "Open file", JOptionPane.PLAIN_MESSAGE, null, null, "http://data-host.example/neurodata/");
	  if (f != null && f.length() > 0) display(f);
	}});

    m.addSeparator();

    mi = new JMenuItem("Quit");
    m.add(mi);
    mi.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent event) {
	  topWindow.setVisible(false);
	  System.exit(0);
	}});

    if (db != null) {

      m = new JMenu("Search");
      menu.add(m);

      for (final Table t : db.tables) {
	mi = new JMenuItem("Search " + t.name + "...");
	m.add(mi);
	mi.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
	      t.display(NeuroLOG.this.sql);
	    }});
      }

      m = new JMenu("Import");
      menu.add(m);

      for (final Table t : db.tables) {
	mi = new JMenuItem("Import " + t.name + "...");
	m.add(mi);
	mi.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
	      t.edit(NeuroLOG.this.sql);
	    }});
      }

    }

    m = new JMenu("Process");
    menu.add(m);

    mi = new JMenuItem("Invert ...");
    m.add(mi);
    mi.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent event) {
	  // Lists every FileName in the image table, loads the chosen one with Image4D and shows the
	  // inverted data in a new viewer.
	  if (NeuroLOG.this.sql == null) {
	    error("No database connection", "SQL query error");
	    return;
	  }
	  try {
	    Statement stmt = NeuroLOG.this.sql.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	    ResultSet res = stmt.executeQuery("SELECT FileName from image");
	    Vector names = new Vector();

	    while (res.next()) {
	      names.add(res.getObject(1));
	    }
	    stmt.close();

	    Object[] files = new Object[names.size()];
	    for (int i=0; i<names.size(); i++) files[i] = names.elementAt(i);

	    String name = (String) JOptionPane.showInputDialog(null, "Select image to process", "Invert", JOptionPane.PLAIN_MESSAGE, null, files, files[0]);

	    if (name != null) {
	      try {
		Image4D i4d = new Image4D(name);

		ImageData data = i4d.data();

		// Index 1 of computeMinMax is used as the maximum, and each voxel v of time frame 0
		// becomes max - v. With max 255, a voxel of 10 becomes 245.
		double max = data.computeMinMax()[1].getVoxelAsDouble();
		// inverts contrast:
		for (int z=0; z<i4d.zdim(); z++)
		  for (int y=0; y<i4d.ydim(); y++)
		    for (int x=0; x<i4d.xdim(); x++)
		      data.setVoxel(x, y, z, 0, max-data.getVoxelAsDouble(x, y, z, 0));

		new Viewer(i4d, name);
	      } catch (Image4D.LoadError e) {
		error(e.getMessage(), "Load image error");
	      }
	    }

	  } catch (SQLException e) {
	    error(e.getMessage(), "SQL query error");
	  }
	}});

    // we also put an image in the background.

    topWindow.getContentPane().setLayout(new BorderLayout());

    mainPanel = new JPanel();
    mainPanel.setPreferredSize(new Dimension(defaultX, defaultY));

    topWindow.add(mainPanel);

    // If the picture cannot be found or loaded, the exception is dropped and the panel stays
    // empty.
    try {
      ImageIcon icon = new ImageIcon(new URL(find("neurolog.png")));
      mainPanel.add(new JLabel(icon));
    } catch (Exception e) {}

    topWindow.pack();
    topWindow.setVisible(true);
  }

  /**
   * Returns null when the dialog is cancelled, or after an error dialog when the file is
   * unreadable.
   */
  protected File open()
  {
    JFileChooser fc = new JFileChooser();

    if(fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
      File f = fc.getSelectedFile();
      if ( !f.canRead()) {
	error(f.toString() + ": cannot read", "File unreadable");
	return null;
      }
      return f;
    }

    return null;
  }

  public static String find(String resource)
  {
    try {
      URL i = Class.forName("fr.callalin.i3s.neurolog.NeuroLOG").getResource(resource);

      if (i != null)
	return i.toString();
      else {
	// if we couldn't find the file as a resource, let's search it in the class path directories:
	String pkg = NeuroLOG.class.getPackage().getName().replace('.', '/');
	String[] path = System.getProperty("java.class.path").split(":");

	for (int j=0; j<path.length; j++) {
	  File f = new File(path[j] + "/" + pkg + "/" + resource);
	  if(f.isFile()) return "file://" + f.getPath();
	}
      }

      System.err.println("Warning: " + resource + " icon file not found");
    } catch (ClassNotFoundException cnfe) {}

    return null;
  }

  /**
   * On an Image4D load error the ImageJ reader is tried instead, after file: names are turned into
   * plain paths and http: names are downloaded to a local file.
   */
  public static void display(String name)
  {
    try {
      Image4D i4d = new Image4D(name);
      new Viewer(i4d, name);
    } catch (Image4D.LoadError e) {
      // could not load file with Image4D: maybe it's an unsupported format (like DICOM)
      // so let's try to load it with ImageJ:

      if (name.startsWith("file:")) {
	int i = 5;
	try {
	  for (; name.charAt(i) == '/'; i++);
	  i--;
	  name = name.substring(i);
	} catch (StringIndexOutOfBoundsException oob) {}
      } else if (name.startsWith("http:")) {
	try {
	  URL url = new URL(name);
	  // Each download overwrites the same fixed path; on an I/O or URL error the name stays the
	  // URL.
	  java.io.FileOutputStream os = new java.io.FileOutputStream("/tmp/tmpneurolog");
	  url.openStream().close();
	  InputStream in = url.openStream();
	  byte[] line = new byte[4096];
	  int read;
	  while((read = in.read(line)) > 0) {
	    os.write(line, 0, read);
	  }
	  os.close();
	  in.close();
	  name = "/tmp/tmpneurolog";
	} catch (IOException ioe) {
	} catch (IllegalArgumentException iae) {}
      }

      dcm.open(name);
      // A width of 0 after open marks a failed ImageJ read.
      if (dcm.getWidth() == 0) {
	error("Cannot read file " + name, "File format error");
      } else {
	dcm.show();
      }
    }
  }

  /**
   * error, warning and info each show a modal dialog with no parent, differing only in icon.
   */
  public static void error(String msg, String title)
  {
    JOptionPane.showMessageDialog(null, msg, title, JOptionPane.ERROR_MESSAGE);
  }

  public static void warning(String msg, String title)
  {
    JOptionPane.showMessageDialog(null, msg, title, JOptionPane.WARNING_MESSAGE);
  }

  public static void info(String msg, String title)
  {
    JOptionPane.showMessageDialog(null, msg, title, JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Calls the driver loaded in main directly, so main must have set it.
   */
  private static Connection connect(String dbName, String userName, String password) throws SQLException
  {
    Properties props = new Properties();
    props.put("user", userName);
    props.put("password", password);

    return driver.connect(dbName, props);
  }

  /**
   * Copies the jar entry at path into a new temporary .jar file named after the entry's last path
   * part, and returns its path. Any failure shows an error and returns null.
   */
  public static String createJar(JarFile file, String path)
  {
    try {
      JarEntry entry = (JarEntry) file.getEntry(path);  
      InputStream in = file.getInputStream(entry);  
      int size = (int) entry.getSize();
      byte[] bytes = new byte[size];
      
      // Loops because one read may return fewer bytes than asked, and stops once the entry's
      // recorded size is filled.
      for (int offset = 0; offset < size; offset += in.read(bytes, offset, size-offset));

      in.close();
      
      File f = File.createTempFile(new File(path).getName(), ".jar");
      FileOutputStream out = new FileOutputStream(f);
      out.write(bytes);
      out.close();
 
      return f.toString();
    } catch (Exception e) {
      error(e.getMessage(), "Error");
    }

    return null;
  }
}
