package fr.callalin.i3s.image4d;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Vector;

/**
 * The scale (including label) for one or more SliceCameras
 * where there is only one image slice to be displayed.
 */
public class SliceScale extends Panel implements AdjustmentListener {
	/**
	 * List of Cameras associated with this SliceScale.
	 */
	protected Vector<Camera> cameras;
	/**
	 * Scrollbar to move through slices.
	 */
	private Scrollbar scroll;
	private Label label;
	private char letter;

	/**
	 * Method SliceScale
	 * Constructor of SliceScale.
	 */
	public SliceScale(Camera camera) {
		this(camera, Scrollbar.HORIZONTAL);
	}

	/**
	 * Method SliceScale
	 * Constructor of SliceScale.
	 */
	public SliceScale(Camera camera, int orientation) {
		setLayout(new BorderLayout());
		// Planes 0, 1 and 2 give the letters X, Y and Z.
		letter = (char)('X' + camera.plane());
		label = new Label(letter + " =   0");
		// With a visible amount of 1 and a maximum of maxSlice()+1, the scrollbar values run from
		// 0 to maxSlice.
		scroll = new Scrollbar(orientation, 0, 1, 0, camera.maxSlice()+1);
		if (orientation == Scrollbar.HORIZONTAL) {
			add("North", label);
			add("South", scroll);
		}
		else {
			add("West", label);
			add("East", scroll);
		}
		// The list must exist before the camera is registered on the next line.
		cameras = new Vector<Camera>();
		// This resolves to add(Camera), so the camera is only registered for slice updates and is
		// not placed in this panel.
		add( camera);
		scroll.addAdjustmentListener(this);
	}

	/**
	 * Method add
	 * Adds a camera to the existing (if not already there.)
	 */
	public void add(Camera camera) {
		// Duplicates are ignored so a camera is not moved twice per scroll.
		if (!cameras.contains(camera)) {
			cameras.addElement(camera);
		}
	}

	/**
	 * Method remove
	 * Removes a camera.
	 */
	public void remove(Camera camera) {
		cameras.removeElement(camera);
	}


	/**
	 * Method setValue
	 * Sets the scroll bar at the given value.
	 */
	public void setValue(int val) {
		// Setting the value from code fires no AdjustmentEvent, so the cameras are not moved here
		// and only the label is refreshed.
		scroll.setValue(val);
		String z = ""+letter+" = ";
		String s = String.valueOf(val);
		// Pads the value to three characters, so 7 shows as "X =   7"; values of three or more
		// digits get no padding.
		for (int i = 0; i < 3-s.length(); i++)
			z += ' ';
		label.setText(z+val);
	}

	/**
	 * Method adjustmentValueChanged
	 * Listener method, modify camera value when scroll changes.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		String z = ""+letter+" = ";
		String s = String.valueOf(e.getValue());
		for (int i = 0; i < 3-s.length(); i++)
			z += ' ';
		label.setText(z + e.getValue());
		// Every registered camera is moved to the same slice.
		for(int i = 0; i < cameras.size(); i++)	
			cameras.elementAt(i).setSlice(e.getValue());
	}
}
