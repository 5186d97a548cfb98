/*
 * A labelled scaler that listens to itself and forwards each released min or max change to every
 * registered Camera as DoubleVoxel bounds. Cameras are kept in a list without duplicates, and each
 * one receives exactly the call matching what changed in the drag. Since only mouse release
 * triggers these calls, dragging alone leaves the cameras untouched.
 */
package fr.callalin.i3s.image4d;

import java.util.Vector;

public class GLScale extends LabeledDoubleScaler
  implements DoubleScalerListener {
  /* Methods */

  public GLScale(int length, double min, double max, boolean fl) {
    super(length, min, max, fl);
    // Registering itself routes this scaler's release events into the methods below.
    super.add(this);
    this.cameras = new Vector<>();
  };

  public void add(Camera val) {
    // A camera already in the list is not added again, so it is updated once per event.
    if (!this.cameras.contains(val)) {
      this.cameras.addElement(val);
    }
  };

  public void remove(Camera val) {
    this.cameras.removeElement(val);
  };

  public void minValueChanged(double val) {
    for (int i = 0; i < this.cameras.size(); i++) {
      this.cameras.elementAt(i).setMin(new DoubleVoxel(val));
    }
  };

  public void maxValueChanged(double val) {
    for (int i = 0; i < this.cameras.size(); i++) {
      this.cameras.elementAt(i).setMax(new DoubleVoxel(val));
    }
  };

  public void minAndMaxValueChanged(double min, double max) {
    for (int i = 0; i < this.cameras.size(); i++) {
      // Both bounds go in one setMinMax call, not separate setMin and setMax calls.
      this.cameras.elementAt(i).setMinMax(new DoubleVoxel(min), 
                                          new DoubleVoxel(max));
    }
  };

  /* Attributes */

  protected Vector<Camera> cameras;

}
