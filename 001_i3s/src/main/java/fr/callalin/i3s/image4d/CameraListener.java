/*
 * Turns mouse presses and drags on one camera into voxel coordinates and passes them, with that
 * camera, to the TriCam's viewSynchronization. The motion listener is attached on press and
 * detached on release, so drags are followed only while a button is held. Each handler reports
 * only when the pointer has moved from the last reported point.
 */
package fr.callalin.i3s.image4d;

/**
 * Camera listener.
 */

class CameraListener 
  implements java.awt.event.MouseListener,java.awt.event.MouseMotionListener {
  private Camera camera;
  private TriCam tricamera;
  /**
   * Last reported mouse point in canvas pixels, not voxels; it is -1 until the first report.
   */
  private int ox, oy;

  public CameraListener(TriCam tricamera, Camera camera) {
    this.camera = camera;
    this.tricamera = tricamera;
    camera.addMouseListener(this);
    oy = ox = -1;
  }

  public Camera camera() {
    return camera;
  }

  public TriCam tricam() {
    return tricamera;
  }

  /**
   * Coordinates are divided by the camera's scale factor before the call, so at scale 2 a press at
   * (10, 7) reports voxel (5, 3).
   */
  public void mousePressed(java.awt.event.MouseEvent e) {
    camera.addMouseMotionListener(this);
    if ((e.getX() != ox) || (e.getY() != oy)) {
      ox = e.getX();
      oy = e.getY();
      tricamera.viewSynchronization(camera,
                                    (int) (ox/camera.getScaleFactor()), 
                                    (int) (oy/camera.getScaleFactor()));
    }
  }

  public void mouseMoved(java.awt.event.MouseEvent e) {
  }

  public void mouseDragged(java.awt.event.MouseEvent e) {
    if ((e.getX() != ox) || (e.getY() != oy)) {
      ox = e.getX();
      oy = e.getY();
      tricamera.viewSynchronization(camera,
                                    (int) (ox/camera.getScaleFactor()), 
                                    (int) (oy/camera.getScaleFactor()));
    }
  }

  /**
   * The release still reports a final point when it differs from the last drag position.
   */
  public void mouseReleased(java.awt.event.MouseEvent e) {
    camera.removeMouseMotionListener(this);
    if ((e.getX() != ox) || (e.getY() != oy)) {
      ox = e.getX();
      oy = e.getY();
      tricamera.viewSynchronization(camera,
                                    (int) (ox/camera.getScaleFactor()), 
                                    (int) (oy/camera.getScaleFactor()));
    }
  }

  public void mouseClicked(java.awt.event.MouseEvent e) {
  }

  public void mouseEntered(java.awt.event.MouseEvent e) { 
  }

  public void mouseExited(java.awt.event.MouseEvent e) { 
  }
}
