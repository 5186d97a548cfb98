/*
 * A horizontal AWT range bar for picking a [min, max] sub-interval of the fixed [minBound,
 * maxBound] span, by dragging either end pad or sliding the whole bar. Pixel state (offset, range)
 * and value state (min, max) are tied together by slope, the value covered by one pixel.
 * mousePressed picks the drag mode and records the pointer x and the starting values. mouseDragged
 * moves the bar, recomputes the values and tells motion listeners about each change. mouseReleased
 * then gives each ordinary listener at most one call for what changed since the press, and stops
 * tracking motion.
 */
package fr.callalin.i3s.image4d;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class DoubleScaler extends Canvas
  implements MouseListener, MouseMotionListener {
  /* Methods */

  protected void setLength(int length) {
    // The length is never below width (20), so the slope denominator below is at least 5.
    if (length < DoubleScaler.width) {
      length = DoubleScaler.width;
    }
    this.length = length;

    // The usable track is the length minus one pad and three border pixels; for example bounds
    // 0..100 with length 115 give 100 / (115 - 12 - 3) = 1.0 per pixel.
    this.slope = (this.maxBound - this.minBound) / (this.length - 
                                                    DoubleScaler.padWidth - 3);
    // Rebuilds the bar from the current values; range is the exact inverse of the max formula in
    // mouseDragged, so offset + range - padWidth - 1 maps back to max.
    this.offset = (int) ((this.min - this.minBound) / this.slope);
    this.range = ((int) ((this.max - this.minBound) / this.slope) - 
                  this.offset) + DoubleScaler.padWidth + 1;
  };

  public DoubleScaler(int length, double min, double max, boolean fl) {
    this.fl = fl;
    if (length < DoubleScaler.width) {
      length = DoubleScaler.width;
    }
    this.length = length;

    setSize(this.length, DoubleScaler.width);
    this.offset = 0;
    // The bar starts full width between the 1-pixel borders, which matches setLength when min and
    // max equal the bounds: 0 + (length - 15) + 12 + 1 = length - 2.
    this.range = this.length - 2;
    // In float mode the step is 1/100 of the span, e.g. 0.05 for 0..5; otherwise, or when the span
    // is not positive, it is 1.
    if (fl && max > min) {
      this.step = (max - min) / 100.0;  /* set default step */
    }
    else {
      this.step = 1d;
    }
    // Forces a positive span so slope is above zero, e.g. min = max = 5 with step 1 gives min 4.
    if (min >= max) {
      min = max - this.step;
    }
    this.min = min;
    this.minBound = min;
    this.max = max;
    this.maxBound = this.max;
    this.slope = (this.maxBound - this.minBound) / (this.length - 
                                                    DoubleScaler.padWidth - 3);
    this.mouseStatus = DoubleScaler.MOUSE_NONE;
    // Only the button listener is attached here; the motion listener is added per drag in
    // mousePressed.
    addMouseListener(this);
  };

  public void newLength(int newLength) {
    // setLength must run first because setSize uses the clamped length.
    setLength(newLength);
    setSize(this.length, DoubleScaler.width);
    repaint();
  };

  public void paint(Graphics g) {
    // Sunken track: gray fill, white bottom and right edges, dark top and left edges.
    g.setColor(DoubleScaler.bgColor);
    g.fillRect(0, 0, this.length, DoubleScaler.width);

    g.setColor(Color.white);
    g.drawLine(0, DoubleScaler.width - 1, this.length - 1, 
               DoubleScaler.width - 1);
    g.drawLine(this.length - 1, DoubleScaler.width - 1, this.length - 1, 0);
    g.setColor(Color.darkGray);
    g.drawLine(0, 0, this.length - 1, 0);
    g.drawLine(0, 0, 0, DoubleScaler.width - 2);

    g.setColor(Color.lightGray);
    // Raised bar drawn one pixel in from the border at offset, range pixels wide.
    g.fillRect(this.offset + 1, 1, this.range, DoubleScaler.width - 2);
    g.setColor(Color.white);
    g.drawLine(this.offset + 1, 1, this.offset + this.range, 1);
    g.drawLine(this.offset + 1, 1, this.offset + 1, DoubleScaler.width - 2);
    g.setColor(Color.darkGray);
    g.drawLine(this.offset + this.range, 1, this.offset + this.range, 
               DoubleScaler.width - 2);
    g.drawLine(this.offset + 1, DoubleScaler.width - 2, this.offset + 
               this.range, DoubleScaler.width - 2);

    // Groove lines padWidth in from each end of the bar mark where the two grab pads end.
    g.setColor(Color.white);
    g.drawLine(this.offset + DoubleScaler.padWidth, 2, this.offset + 
               DoubleScaler.padWidth, DoubleScaler.width - 3);
    g.drawLine(this.offset + this.range - DoubleScaler.padWidth + 1, 2, 
               this.offset + this.range - DoubleScaler.padWidth + 1, 
               DoubleScaler.width - 3);
    g.setColor(Color.darkGray);
    g.drawLine(this.offset + DoubleScaler.padWidth - 1, 1, this.offset + 
               DoubleScaler.padWidth - 1, DoubleScaler.width - 3);
    g.drawLine(this.offset + this.range - DoubleScaler.padWidth, 1, 
               this.offset + this.range - DoubleScaler.padWidth, 
               DoubleScaler.width - 3);
  };

  public void mouseClicked(MouseEvent event) {
  };

  public void mouseEntered(MouseEvent event) {
  };

  public void mouseExited(MouseEvent event) {
  };

  public void mousePressed(MouseEvent event) {
    // The press x and values are kept so mouseDragged can measure movement and mouseReleased can
    // tell what changed.
    this.clickOffset = event.getX();
    this.pressMin = this.min;
    this.pressMax = this.max;
    // Presses outside the bar horizontally are ignored, so mouseStatus stays NONE and a release
    // reports nothing.
    if (this.clickOffset >= this.offset && 
        this.clickOffset <= this.offset + this.range && 
        event.getY() <= DoubleScaler.width) {
      // Equality rather than a bit test, so the press only matches when the modifier set is
      // exactly that mask.
      if (event.getModifiers() == DoubleScaler.LEFT_BUTTON) {
        // With offset 10 and range 50, x from 10 to 22 grabs the left pad, 48 to 60 the right pad,
        // and anything between slides the bar.
        if (this.clickOffset <= this.offset + DoubleScaler.padWidth) {
          this.mouseStatus = DoubleScaler.MOUSE_LEFT;  /* set mouse status to LEFT */
        }
        else if (this.clickOffset >= this.offset + this.range - 
                 DoubleScaler.padWidth) {
          this.mouseStatus = DoubleScaler.MOUSE_RIGHT;  /* set mouse status to RIGHT */
        }
        else {
          this.mouseStatus = DoubleScaler.MOUSE_SLIDE;  /* set mouse status to SLIDE */
        }
        // Motion events are tracked only between a press and its release, where mouseReleased
        // removes the listener.
        addMouseMotionListener(this);
      }
      // The middle button always slides the whole bar, whatever part was hit.
      if (event.getModifiers() == DoubleScaler.MIDDLE_BUTTON) {
        this.mouseStatus = DoubleScaler.MOUSE_SLIDE;  /* set mouse status to SLIDE */
        addMouseMotionListener(this);
      }
    }
  };

  public void mouseReleased(MouseEvent event) {
    // Doubles are compared exactly, so a drag that ends on the starting values sends nothing; when
    // both ends moved, one combined call replaces two.
    if (this.pressMin != this.min && this.pressMax != this.max) {
      for (int i = 0; i < this.listeners.size(); i++) {
        this.listeners.elementAt(i).
          minAndMaxValueChanged(this.min, this.max);
      }
    }
    else {
      if (this.pressMin != this.min) {
        for (int i = 0; i < this.listeners.size(); i++) {
          this.listeners.elementAt(i).
            minValueChanged(this.min);
        }
      }
      if (this.pressMax != this.max) {
        for (int i = 0; i < this.listeners.size(); i++) {
          this.listeners.elementAt(i).
            maxValueChanged(this.max);
        }
      }
    }
    // Clears the drag mode so stray motion events do nothing.
    this.mouseStatus = DoubleScaler.MOUSE_NONE;  /* set mouse status to NONE */
    removeMouseMotionListener(this);
  };

  public void mouseDragged(MouseEvent event) {
    // delta is measured from clickOffset, which is moved to the pointer only when a value changes
    // below.
    int delta = event.getX() - this.clickOffset;
    double minNew = this.min, maxNew = this.max;

    if (delta != 0) {
      switch (this.mouseStatus) {
      case MOUSE_LEFT: 
        // Moving the left pad shifts offset and shrinks range by the same amount, so the right end
        // stays where it is.
        this.offset += delta;
        this.range -= delta;
        if (delta < 0) {
          // Clamping at the left border shortens the shift so the right end still does not move.
          if (this.offset < 0) {
            this.range += this.offset;
            this.offset = 0;
          }
        }
        else {
          // The bar keeps at least padWidth + 1 = 13 pixels; a range of 10 shifts offset back by 3
          // and sets range 13, keeping offset + range unchanged.
          if (this.range <= DoubleScaler.padWidth) {
            this.offset -= DoubleScaler.padWidth - this.range + 1;
            this.range = DoubleScaler.padWidth + 1;
          }
        }
        if (!this.fl) {
          // The int cast truncates toward zero, so in integer mode min moves in whole units.
          minNew = (int) (this.offset * this.slope + this.minBound);
        }
        else {
          minNew = this.offset * this.slope + this.minBound;
        }
        // A min reaching max is refused and the old min kept.
        if (minNew >= this.max) {
          minNew = this.min;
        }
        break;
      case MOUSE_RIGHT: 
        // Only the right end moves; offset stays fixed.
        this.range += delta;
        if (delta < 0) {
          if (this.range <= DoubleScaler.padWidth) {
            this.range = DoubleScaler.padWidth + 1;
          }
        }
        else {
          // The right end stops at length - 2, just inside the border.
          if (this.offset + this.range >= this.length - 1) {
            this.range = this.length - this.offset - 2;
          }
        }
        if (!this.fl) {
          // The pixel of max is the bar end minus the right pad and one pixel, the same mapping
          // setLength inverts.
          maxNew = (int) (((this.offset + this.range) - 
                           DoubleScaler.padWidth - 1) * this.slope + 
                          this.minBound);
        }
        else {
          maxNew = ((this.offset + this.range) - DoubleScaler.padWidth - 1) *
            this.slope + this.minBound;
        }
        // A max reaching min is refused and the old max kept.
        if (maxNew <= this.min) {
          maxNew = this.max;
        }
        break;
      case MOUSE_SLIDE: 
        this.offset += delta;
        // Sliding keeps range fixed and clamps offset so the bar stays between the borders.
        if (this.offset < 0) {
          this.offset = 0;
        }
        if (this.offset + this.range >= this.length - 1) {
          this.offset = this.length - this.range - 2;
        }
        if (!this.fl) {
          minNew = (int) (this.offset * this.slope + this.minBound);
          maxNew = (int) (((this.offset + this.range) - DoubleScaler.padWidth - 
                           1) * this.slope + this.minBound);
        }
        else {
          minNew = this.offset * this.slope + this.minBound;
          maxNew = ((this.offset + this.range) - DoubleScaler.padWidth - 1) * 
            this.slope + this.minBound;
        }
        // If rounding collapses the two values, the end on the side of the move is pushed one step
        // back, e.g. min 5 and max 5 after moving right gives min 4 with step 1.
        if (minNew >= maxNew) {
          if (minNew > this.min) {
            minNew = maxNew - this.step;
          }
          else if (maxNew < this.max) {
            maxNew = minNew + this.step;
          }
        }
        break;
      case MOUSE_NONE: 
      default: 
        break;
      }

      // clickOffset, repaint and motion listeners are touched only when a value actually changed.
      if (minNew != this.min || maxNew != this.max) {
        /* something has changed */
        this.clickOffset = event.getX();
        if (minNew != this.min /* min value has changed */) {
          this.min = minNew;
          repaint();
          // Motion listeners get a separate call for each end that changed, even when both did.
          for (int i = 0; i < this.motionListeners.size(); i++) {
            this.motionListeners.elementAt(i).
              minValueChanged(this.min);
          }
        }
        if (maxNew != this.max /* max value has changed */) {
          this.max = maxNew;
          repaint();
          for (int i = 0; i < this.motionListeners.size(); i++) {
            this.motionListeners.elementAt(i).
              maxValueChanged(this.max);
          }
        }
      }
    }
  };

  public void mouseMoved(MouseEvent event) {
    // Writes a trace line to standard error on each call.
    System.err.println("DoubleScale.mouseMoved");
  };

  public String toString() {
    return "DoubleScale: (" + this.min + ", " + this.max + ")";
  };

  public void add(DoubleScalerListener val) {
    // Duplicates, judged by equals, are ignored, so a listener is called once per event.
    if (!this.listeners.contains(val)) {
      this.listeners.addElement(val);
    }
  };


  public void add(DoubleScalerMotionListener val) {
    if (!this.motionListeners.contains(val)) {
      this.motionListeners.addElement(val);
    }
  };

  public void remove(DoubleScalerListener val) {
    this.listeners.removeElement(val);
  };

  public void remove(DoubleScalerMotionListener val) {
    this.motionListeners.removeElement(val);
  };

  /* Attributes */

  protected int length;
  /**
   * Left pixel of the bar within the track; it is drawn one pixel further right because of the
   * border.
   */
  private int offset;
  /**
   * Bar width in pixels, both pads included; never below padWidth + 1 once dragged.
   */
  private int range;

  /**
   * Mid gray, red, green and blue each 160.
   */
  protected static Color bgColor = new Color((160 << 16) | (160 << 8) | 160);

  /**
   * Fixed height of the component in pixels, also its minimum length.
   */
  protected static final int width = 20;
  /**
   * Width in pixels of each grab pad at the ends of the bar.
   */
  private static final int padWidth = 12;

  private static final int MOUSE_NONE = 0;
  private static final int MOUSE_LEFT = 1;
  private static final int MOUSE_RIGHT = 2;
  private static final int MOUSE_SLIDE = 3;

  protected double min;
  protected double max;
  /**
   * Limits fixed at construction; min and max move inside them.
   */
  protected double minBound;
  protected double maxBound;
  /**
   * Value per pixel; derived from the bounds and the length.
   */
  private double slope;
  /**
   * Values at the last press, compared on release.
   */
  private double pressMin;
  private double pressMax;
  /**
   * Gap forced between min and max when a slide collapses them.
   */
  private double step;
  /**
   * Float mode; when false, derived values are truncated to whole numbers.
   */
  protected boolean fl;
  /**
   * Current drag mode, one of the MOUSE_ constants.
   */
  private int mouseStatus;
  /**
   * Pointer x that drag deltas are measured from.
   */
  private int clickOffset;
  /**
   * Notified once per drag, on release.
   */
  private Vector<DoubleScalerListener> listeners = new Vector<>();
  /**
   * Notified on every drag step that changes a value.
   */
  private Vector<DoubleScalerMotionListener> motionListeners = new Vector<>();

  /**
   * Masks compared with the whole getModifiers value in mousePressed.
   */
  private static final int LEFT_BUTTON;
  private static final int MIDDLE_BUTTON;
  private static final int RIGHT_BUTTON;
  
  static {
	  LEFT_BUTTON = MouseEvent.BUTTON1_MASK;
	  MIDDLE_BUTTON = MouseEvent.BUTTON2_MASK;
	  RIGHT_BUTTON = MouseEvent.BUTTON3_MASK;
  }
}
