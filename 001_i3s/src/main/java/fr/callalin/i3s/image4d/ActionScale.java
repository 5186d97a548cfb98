/*
 * Stores one scale factor at construction and passes it to the viewer's setScale each time the
 * action fires.
 */
package fr.callalin.i3s.image4d;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Change the scale factor.
 */

class ActionScale implements ActionListener {
    private double scale;
    private ImageViewer viewer;
      
    public ActionScale(ImageViewer viewer, double scale) {
        this.viewer = viewer;
        this.scale = scale;
    }
       
    public void actionPerformed(ActionEvent e) {
        viewer.setScale(this.scale);
    };
}
