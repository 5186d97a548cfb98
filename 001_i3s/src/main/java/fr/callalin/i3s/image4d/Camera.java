/*
 * Shows one slice of the first time frame of an Image4D as a grayscale picture on an AWT canvas,
 * cut along the YZ, XZ or XY plane. The canvas is its own ImageProducer: createImage(this) leads
 * AWT to call startProduction, which maps each voxel through the current min/max window to a byte
 * from 0 to 255 and hands the whole slice to the consumer with the GL color model. Changing the
 * slice or the window rebuilds the image and repaints. A scale change only resizes the canvas and
 * stretches the same image in paint. While a position label is set, mouse motion prints voxel
 * coordinates and value.
 */
package fr.callalin.i3s.image4d;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Label;

public class Camera extends Canvas 
  implements java.awt.image.ImageProducer, java.awt.event.MouseMotionListener {
  private Image4D inr;
  private int plane, slice;
  private java.awt.Image im;
  /**
   * MinMax[0] is the lower and MinMax[1] the upper end of the display window used by
   * startProduction.
   */
  private Voxel MinMax[];
  private Label position;
  /**
   * Shared by every Camera, and the pixel bytes built in startProduction are read through it.
   */
  private static final java.awt.image.ColorModel GL = new GLModel();
  private double scaleFactor;

  /**
   * A plane outside the range from YZ_PLANE to XY_PLANE falls back to XY_PLANE. The canvas starts
   * at the unscaled slice size, the window comes from the data's computeMinMax, and the first
   * image shows slice 0.
   */
  public Camera(Image4D inr, int plane) {
    this.inr = inr;
    this.plane = Image4D.XY_PLANE;
    if ((plane >= Image4D.YZ_PLANE) && (plane <= Image4D.XY_PLANE)) {
      this.plane = plane;
    }
    this.slice = 0;
        
    switch (this.plane) {
    case Image4D.YZ_PLANE:
      setSize(inr.zdim(),inr.ydim());
      break;
    case Image4D.XZ_PLANE:
      setSize(inr.xdim(),inr.zdim());
      break;
    case Image4D.XY_PLANE:
      setSize(inr.xdim(),inr.ydim());
      break;
    }
    scaleFactor = 1.0;
    MinMax = inr.data().computeMinMax();
    im = createImage(this);
  }

  /**
   * Factors of zero or less are ignored. Sizes are truncated, so with xdim 101 and factor 0.5 an
   * XY canvas becomes 50 pixels wide. The image is not rebuilt, only redrawn stretched.
   */
  public void setScale(double scaleFactor) {
    if (scaleFactor > 0.0) {
      this.scaleFactor = scaleFactor;
      switch (plane) {
      case Image4D.YZ_PLANE:
        setSize((int)(inr.zdim() * this.scaleFactor),
                (int)(inr.ydim() * this.scaleFactor));
        break;
      case Image4D.XZ_PLANE:
        setSize((int)(inr.xdim() * this.scaleFactor),
                (int)(inr.zdim() * this.scaleFactor));
        break;
      case Image4D.XY_PLANE:
        setSize((int)(inr.xdim() * this.scaleFactor),
                (int)(inr.ydim() * this.scaleFactor));
        break;
      }
      repaint();
    }
  }

  public Voxel voxelMin() { 
    return MinMax[0]; 
  }

  public Voxel voxelMax() {
    return MinMax[1]; 
  }

  public double getMin() {
    return MinMax[0].getVoxelAsDouble(); 
  }

  public double getMax() {
    return MinMax[1].getVoxelAsDouble(); 
  }

  public double getScaleFactor() {
    return scaleFactor;
  }

  /**
   * The window changes the voxel-to-gray mapping, so the image must be produced again before the
   * repaint can show it.
   */
  public void setMin(Voxel min) {
    MinMax[0] = min;
    im = createImage(this);
    repaint();
  }

  public void setMax(Voxel max) {
    MinMax[1] = max;
    im = createImage(this);
    repaint();
  }

  public void setMinMax(Voxel min, Voxel max) {
    MinMax[0] = min;
    MinMax[1] = max;
    im = createImage(this);
    repaint();
  }

  public int plane() { return plane; }
  public int slice() { return slice; }

  /**
   * Calls paint directly, skipping the background clear that the default update performs, so the
   * image simply overwrites the previous one.
   */
  public void update(Graphics g) {
    paint(g);
  }

  /**
   * The source rectangle is the whole unscaled slice and the destination is that size times
   * scaleFactor, so AWT stretches each voxel over about scaleFactor pixels.
   */
  public void paint(Graphics g) {
    switch (plane) {
    case Image4D.YZ_PLANE:
      g.drawImage(im, 0, 0,
                  (int)(inr.zdim() * scaleFactor),
                  (int)(inr.ydim() * scaleFactor), 0, 0,
                  inr.zdim(), inr.ydim(), this);
      break;
    case Image4D.XZ_PLANE:
      g.drawImage(im, 0, 0,
                  (int)(inr.xdim() * scaleFactor),
                  (int)(inr.zdim() * scaleFactor), 0, 0,
                  inr.xdim(), inr.zdim(), this);
      break;
    case Image4D.XY_PLANE:
      g.drawImage(im, 0, 0,
                  (int)(inr.xdim() * scaleFactor),
                  (int)(inr.ydim() * scaleFactor), 0, 0,
                  inr.xdim(), inr.ydim(), this);
      break;
    }
  }

  /**
   * Slices run along the axis the plane leaves out: x for YZ, y for XZ, z for XY. The value -1 is
   * returned only for a plane value that none of the three cases match.
   */
  public int maxSlice() {
    switch (plane) {
    case Image4D.YZ_PLANE:
      return inr.xdim() - 1;
    case Image4D.XZ_PLANE:
      return inr.ydim() - 1;
    case Image4D.XY_PLANE:
      return inr.zdim() - 1;
    default:
      return -1;
    }
  }

  /**
   * Requests out of range are clamped to 0 or maxSlice, so for an XY camera with zdim 10,
   * setSlice(15) becomes 9. The second comparison skips the rebuild when clamping lands on the
   * current slice, as with setSlice(-3) while already on slice 0.
   */
  public void setSlice(int slice) {
    if (slice != this.slice) {
      if (slice < 0) {
        slice = 0;
      } else {
        switch (plane) {
        case Image4D.YZ_PLANE:
          if (slice >= inr.xdim()) {
            slice = inr.xdim() - 1;
          }
          break;
        case Image4D.XZ_PLANE:
          if (slice >= inr.ydim()) {
            slice = inr.ydim() - 1;
          }
          break;
        case Image4D.XY_PLANE:
          if (slice >= inr.zdim()) {
            slice = inr.zdim() - 1;
          }
          break;
        }
      }
      if (slice != this.slice) {
        this.slice = slice;
        im = createImage(this);
        repaint();
      }
    }
  }

  /**
   * Consumers are not recorded; each startProduction call sends a complete frame to the consumer
   * it is given.
   */
  public void addConsumer(java.awt.image.ImageConsumer ic) { }

  public boolean isConsumer(java.awt.image.ImageConsumer ic) {
    return false;
  }

  public void removeConsumer(java.awt.image.ImageConsumer ic) { }

  /**
   * Each voxel v becomes 0 at or below min, 255 at or above max, and otherwise (v - min) * 255 /
   * (max - min) truncated, so with min 0 and max 100 a v of 50 gives 127. The byte cast keeps the
   * low eight bits, so 255 is stored as 0xFF. The outer loop gives rows, which matches the
   * scansize passed to setPixels.
   */
  public void startProduction(java.awt.image.ImageConsumer ic) {
    byte pixels[];
    double min = MinMax[0].getVoxelAsDouble();
    double max = MinMax[1].getVoxelAsDouble();
    double scale = 255.0 / (max - min);
        
    switch (plane) {
    // YZ rows follow y and columns follow z, with x fixed at the slice, so the picture is zdim
    // wide and ydim high.
    case Image4D.YZ_PLANE: {
      pixels = new byte[inr.ydim() * inr.zdim()];
      int k = 0;
      for (int y = 0;  y < inr.ydim();  y++) {
        for (int z = 0;  z < inr.zdim();  z++) {
          double v = inr.data().getVoxelAsDouble(slice, y, z, 0);
          if (v <= min) {
            pixels[k] = 0;
          } else if (v >= max) {
            pixels[k] = ((byte)255);
          } else {
            pixels[k] = (byte)((v - min) * scale);
          }
          k++;
        }
      }
      ic.setHints(java.awt.image.ImageConsumer.SINGLEFRAME);
      ic.setDimensions(inr.zdim(), inr.ydim());
      ic.setPixels(0, 0, inr.zdim(), inr.ydim(), 
                   GL, pixels, 0, inr.zdim());
      ic.imageComplete(java.awt.image.ImageConsumer.STATICIMAGEDONE);
    }
    break;
    // XZ rows follow z and columns follow x, with y fixed at the slice.
    case Image4D.XZ_PLANE: {
      pixels = new byte[inr.xdim() * inr.zdim()];
      int k = 0;
      for (int z = 0;  z < inr.zdim();  z++) {
        for (int x = 0;  x < inr.xdim();  x++) {
          double v = inr.data().getVoxelAsDouble(x, slice, z, 0);
          if (v <= min) {
            pixels[k] = 0;
          } else if (v >= max) {
            pixels[k] = ((byte)255);
          } else {
            pixels[k] = (byte)((v - min) * scale);
          }
          k++;
        }
      }
      ic.setHints(java.awt.image.ImageConsumer.SINGLEFRAME);
      ic.setDimensions(inr.xdim(), inr.zdim());
      ic.setPixels(0, 0, inr.xdim(), inr.zdim(), 
                   GL, pixels, 0, inr.xdim());
      ic.imageComplete(java.awt.image.ImageConsumer.STATICIMAGEDONE);
    }
    break;
    case Image4D.XY_PLANE: {
      pixels = new byte[inr.xdim() * inr.ydim()];
      int k = 0;
      for (int y = 0;  y < inr.ydim();  y++) {
        for (int x = 0;  x < inr.xdim();  x++) {
          double v = inr.data().getVoxelAsDouble(x, y, slice, 0);
          if (v <= min) {
            pixels[k] = 0;
          } else if (v >= max) {
            pixels[k] = ((byte)255);
          } else {
            pixels[k] = (byte)((v - min) * scale);
          }
          k++;
        }
      }
      ic.setHints(java.awt.image.ImageConsumer.SINGLEFRAME);
      ic.setDimensions(inr.xdim(), inr.ydim());
      ic.setPixels(0, 0, inr.xdim(), inr.ydim(), 
                   GL, pixels, 0, inr.xdim());
      ic.imageComplete(java.awt.image.ImageConsumer.STATICIMAGEDONE);
    }
    break;
    }
  }

  public void requestTopDownLeftRightResend(java.awt.image.ImageConsumer ic) { }

  /**
   * The motion listener is added only when a label replaces none, so repeated calls with labels do
   * not register it twice. It is removed when the label is cleared, which keeps position non-null
   * whenever displayMousePosition can run.
   */
  public void setPositionLabel(Label label) {
    if ((label != null) && (position == null)) {
      this.addMouseMotionListener(this);
    }
    position = label;
    if (position == null) {
      this.removeMouseMotionListener(this);
    }
  }

  /**
   * Right-aligns k in a field of space characters, so format(42, 5) gives three spaces and then
   * 42. A number as wide as the field or wider is returned unpadded.
   */
  private static String format(int k, int space) {
    String t = Integer.toString(k);
    int sl = t.length();
    if (sl >= space) {
      return t;
    } else {
      char[] padded = new char[space];
      for (int i = 0; i < space - sl; i++) {
        padded[i] = ' ';
      }
      for (int i = 0; i < sl; i++) {
        padded[i + space - sl] = t.charAt(i);
      }
      return new String(padded);
    }
  }

  /**
   * Mouse pixels are divided by scaleFactor to get voxel indices, so at scale 2 a mouse x of 9
   * maps to voxel 4. The default branch handles YZ, where the horizontal axis is z. Points outside
   * the volume leave the label unchanged.
   */
  private void displayMousePosition(java.awt.event.MouseEvent e) {
    int x, y, z;
    
    switch (plane) {
    case Image4D.XZ_PLANE:
      x = (int) (e.getX() / scaleFactor);
      z = (int) (e.getY() / scaleFactor);
      y = slice;
      break;
    case Image4D.XY_PLANE:
      x = (int) (e.getX() / scaleFactor);
      y = (int) (e.getY() / scaleFactor);
      z = slice;
      break;
    default:
      z = (int) (e.getX() / scaleFactor);
      y = (int) (e.getY() / scaleFactor);
      x = slice;
      break;
    }
    if ((x >= 0) && (y >= 0) && (z >= 0) &&
        (x < inr.xdim()) && (y < inr.ydim()) && (z < inr.zdim())) {
      double gl = inr.data().getVoxelAsDouble(x, y, z, 0);
      // Whole values print as integers in a field 10 wide. Other values print the integer part, a
      // dot and digits taken from the decimal string of the fraction.
      if (gl == (int) gl) {
        position.setText(format(x, 5) + format(y, 5) + format(z, 5) + 
                         ": " + format((int)gl, 10));
      } else {
        // the digits come from the absolute value, and the sign stands first, even before a 0
        String sign = gl < 0 ? "-" : "";
        // A fraction string longer than six characters, such as 0.12345, is cut to the four digits
        // after the point. Shorter ones are kept whole, so -2.5 prints as the sign -, then 2, then
        // the 5 of 0.5.
        if ((String.valueOf(Math.abs(gl - (int) gl)).length() > 6)) {
          position.setText(format(x, 5) + format(y, 5) + format(z, 5) +
                           ": " + sign + Math.abs((int)gl) + "." + 
                           String.valueOf(Math.abs(gl - (int) gl)).substring(2, 6));
        } else { 
          position.setText(format(x, 5) + format(y, 5) + format(z, 5) +
                           ": " + sign + Math.abs((int)gl) + "." +
                           String.valueOf(Math.abs(gl - (int) gl)).substring(2));
        }
      }
    }
  }
  
  public void mouseDragged(java.awt.event.MouseEvent e) {
    displayMousePosition(e);
  }
  
  public void mouseMoved(java.awt.event.MouseEvent e) {
    displayMousePosition(e);
  }
}
