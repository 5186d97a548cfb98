package fr.callalin.i3s.image4d;

import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles a single window to show an image.
 * The image is displayed in a TriCam built from the loaded Image4D.
 */
public class ImageViewer implements ActionListener {

	private Image4D image;
	private Frame  frame;
	/**
	 * Counts open viewer windows across all instances; the last close exits the program.
	 */
	private static int counter = 0;
	private TriCam triCam;

	/**
	 * Method ImageViewer
	 * Constructs an ImageViewer from an image file name.
	 */
	public ImageViewer(String title) {
		// If the image fails to load, the error is printed and no frame is built or counted.
		try {
			image = new Image4D(title);
			frame = new Frame();
			frame.setTitle("jav: "+title);
			// Incremented only after the image has loaded, so failed files never hold the program
			// open.
			counter++;

			MenuBar mb = new MenuBar();
			frame.setMenuBar(mb);

			Menu fileMenu = new Menu("File");
			mb.add(fileMenu);

			Menu scaleMenu = new Menu("Scale");
			mb.add(scaleMenu);

			MenuItem mi08 = new MenuItem("1/8");
			scaleMenu.add(mi08);
			mi08.addActionListener(new ActionScale(this, 0.125));
			MenuItem mi04 = new MenuItem("1/4");
			scaleMenu.add(mi04);
			mi04.addActionListener(new ActionScale(this, 0.25));
			MenuItem mi02 = new MenuItem("1/2");
			scaleMenu.add(mi02);
			mi02.addActionListener(new ActionScale(this, 0.5));
			MenuItem mi10 = new MenuItem("   1");
			scaleMenu.add(mi10);
			mi10.addActionListener(new ActionScale(this, 1.0));
			MenuItem mi20 = new MenuItem("   2");
			scaleMenu.add(mi20);
			mi20.addActionListener(new ActionScale(this, 2.0));
			MenuItem mi30 = new MenuItem("   3");
			scaleMenu.add(mi30);
			mi30.addActionListener(new ActionScale(this, 3.0));
			MenuItem mi40 = new MenuItem("   4");
			scaleMenu.add(mi40);
			mi40.addActionListener(new ActionScale(this, 4.0));
			MenuItem mi60 = new MenuItem("   6");
			scaleMenu.add(mi60);
			mi60.addActionListener(new ActionScale(this, 6.0));
			MenuItem mi80 = new MenuItem("   8");
			scaleMenu.add(mi80);
			mi80.addActionListener(new ActionScale(this, 8.0));
			MenuItem mi160 = new MenuItem("  16");
			scaleMenu.add(mi160);
			mi160.addActionListener(new ActionScale(this, 16.0));

			MenuItem miClose = new MenuItem("close");
			fileMenu.add(miClose);
			miClose.addActionListener(this);
			MenuItem miExit = new MenuItem("exit");
			fileMenu.add(miExit);
			miExit.addActionListener(new ActionExit());

			triCam = new TriCam(image, false);
			frame.add(triCam);
			// Packing before showing sizes the frame to the TriCam's preferred size.
			frame.pack();
			frame.setVisible(true);
		} catch(Image4D.LoadError e) { System.err.println(e); }
	}

	/**
	 * Opens one viewer per INRimage file or URL given.
	 */
	public static void main(String[] args) {
		// Each argument gets its own window; a file that fails to load does not stop the others.
		for (String arg : args) new ImageViewer(arg);
	}

	/**
	 * Method setScale
	 * Sets the scaling factor for the TriCam.
	 */
	public void setScale(double s) {
		triCam.setScale(s);
		// Repacks so the window follows the TriCam's new size.
		frame.pack();
	}

	/**
	 * Method actionPerformed
	 * Closes this window, or exits when it was the last one.
	 */
	public void actionPerformed(ActionEvent e) {
		// The decrement comes first, so closing the last window exits the JVM and any other just
		// disposes this frame.
		if (--counter == 0) System.exit(0);
		else frame.dispose();
	}
}
