/*
 * Listener that sets one fixed scale on a viewer each time it fires, so each scale choice gets its
 * own instance.
 */
package fr.callalin.i3s.neurolog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScaleAction implements ActionListener
{
  private double scale;
  private Viewer viewer;
  
  public ScaleAction(Viewer viewer, double s)
  {
    this.viewer = viewer;
    this.scale = s;
  }

  public void actionPerformed(ActionEvent ae)
  {
    viewer.setScale(scale);
  }
}
