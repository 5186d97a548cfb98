/*
 * Ends the program with exit status 0 whenever the listened action fires.
 */
package fr.callalin.i3s.image4d;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Exit the application.
 */

class ActionExit implements ActionListener {
            
  public void actionPerformed(ActionEvent e) {
    System.exit(0);
  }    
}
