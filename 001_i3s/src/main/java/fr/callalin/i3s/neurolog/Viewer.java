package fr.callalin.i3s.neurolog;

import fr.callalin.i3s.image4d.Image4D;
import fr.callalin.i3s.image4d.TriCam;

import java.awt.Container;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

/**
 * Image viewer window showing the cameras of a volumetric image.
 */
public class Viewer
    extends JFrame
{
  protected String filename = null;
  protected boolean row = false;
  protected double scale = 1.0;
  protected TriCam tricam;
  protected Container win;

  /**
   * Each entry is {name, type description, help text} for one viewer option.
   */
  public static final String[][] parameters = {
      {"image", "String", "image file name"},
      {"scale", "positive double", "viewer scale factor"},
      {"row", "boolean", "whether to display cameras in row or not"}
  };

  /**
   * Constructor.
   *
   * @param filename image file name.
   */
  public Viewer(String filename)
  {
    try
    {
      // Always starts with cameras not in a row, at scale 1.
      view(new Image4D(filename), filename, false, 1);
    }
    catch (Image4D.LoadError e)
    {
      NeuroLOG.error("Cannot load URL " + filename, "Image load error");
    }
  }

  /**
   * Constructor.
   *
   * @param image    volumetric image.
   * @param filename image file name.
   */
  public Viewer(Image4D image, String filename)
  {
    this.view(image, filename, false, 1);
  }

  /**
   * Constructor.
   *
   * @param image    volumetric image.
   * @param filename image file name.
   * @param row      whether to display cameras in row or not.
   * @param scale    the viewer scale factor.
   */
  public Viewer(Image4D image, String filename, boolean row, double scale)
  {
    this.view(image, filename, row, scale);
  }

  /**
   * Builds the viewer interface.
   *
   * @param image    volumetric image.
   * @param filename image file name.
   * @param row      whether to display cameras in row or not.
   * @param scale    the viewer scale factor.
   */
  protected void view(Image4D image, String filename, boolean row, double scale)
  {
    this.filename = filename;
    // A null filename gives the title "Viewer: ".
    this.setTitle("Viewer: " + (filename != null ? filename : ""));

    MenuBar mbar = new MenuBar();
    this.setMenuBar(mbar);
    Menu fileMenu = new Menu("File");
    mbar.add(fileMenu);
    Menu scaleMenu = new Menu("Scale");
    mbar.add(scaleMenu);

    MenuItem mi;
    mi = new MenuItem("1/8");
    scaleMenu.add(mi);
    // Each menu entry passes its own factor, e.g. "1/8" applies 0.125.
    mi.addActionListener(new ScaleAction(this, 0.125));
    mi = new MenuItem("1/4");
    scaleMenu.add(mi);
    mi.addActionListener(new ScaleAction(this, 0.25));
    mi = new MenuItem("1/2");
    scaleMenu.add(mi);
    mi.addActionListener(new ScaleAction(this, 0.5));
    mi = new MenuItem("   1");
    scaleMenu.add(mi);
    mi.addActionListener(new ScaleAction(this, 1));
    mi = new MenuItem("   2");
    scaleMenu.add(mi);
    mi.addActionListener(new ScaleAction(this, 2));
    mi = new MenuItem("   3");
    scaleMenu.add(mi);
    mi.addActionListener(new ScaleAction(this, 3));
    mi = new MenuItem("   4");
    scaleMenu.add(mi);
    mi.addActionListener(new ScaleAction(this, 4));
    mi = new MenuItem("   6");
    scaleMenu.add(mi);
    mi.addActionListener(new ScaleAction(this, 6));
    mi = new MenuItem("   8");
    scaleMenu.add(mi);
    mi.addActionListener(new ScaleAction(this, 8));
    mi = new MenuItem("  16");
    scaleMenu.add(mi);
    mi.addActionListener(new ScaleAction(this, 16));

    mi = new MenuItem("Close");
    fileMenu.add(mi);
    mi.addActionListener(new ActionListener()
    {
      /**
       * Closes the viewer.
       *
       * @param e menu action event.
       */
      public void actionPerformed(ActionEvent e)
      {
        Viewer.this.dispose();
      }
    });

    // Fields are set before the camera is built, since TriCam takes the row flag in its
    // constructor.
    this.row = row;
    this.scale = scale;
    tricam = new TriCam(image, this.row);
    tricam.setScale(this.scale);
    this.add(tricam);
    this.pack();
    // The window is packed to the scaled camera size before being shown.
    this.setVisible(true);
  }

  public void setScale(double scale)
  {
    tricam.setScale(scale);
    // Resizes the window to the new preferred size so it follows the scale change; the scale field
    // is left unchanged.
    this.setSize(this.getPreferredSize());
  }
}
