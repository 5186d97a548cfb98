package fr.callalin.i3s.image4d;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;

/**
 * 
 * This class is a panel regrouping three cameras, a gradient scale to compute
 * the color of the slices and a label to show the position. There are two
 * possible views : a wide view which places the three cameras in a long panel,
 * and a tall view which places the three cameras in a squared panel.
 */
public class TriCam extends Panel {
	/** Array containing the cameras */
	private SliceCamera[] cameras;

	/** Array containing the listeners for the cameras */
	private CameraListener[] camlisteners;

	/** Label to show the position of the cursor in the three planes */
	private Label position;

	/** Gradient scale used to compute the color of the slices */
	private GLScale glscale;

	/**
	 * Camera i shows plane 2-i, so cameras[0] is plane 2 and cameras[2] is plane 0;
	 * viewSynchronization relies on this order.
	 */
	public TriCam(Image4D image, boolean wide) {
		super();

		cameras = new SliceCamera[3];

		cameras[0] = new SliceCamera(image, Image4D.XY_PLANE);
		cameras[1] = new SliceCamera(image, Image4D.XZ_PLANE);
		cameras[2] = new SliceCamera(image, Image4D.YZ_PLANE);

		camlisteners = new CameraListener[3];

		// One listener per camera, each given this panel so a move in one view can call back into
		// viewSynchronization.
		camlisteners[0] = new CameraListener(this, cameras[0].getCamera());
		camlisteners[1] = new CameraListener(this, cameras[1].getCamera());
		camlisteners[2] = new CameraListener(this, cameras[2].getCamera());

		// The blank text sets the label's starting preferred width, since AWT sizes a Label from
		// its initial text.
		position = new Label("                                  ", Label.LEFT);
		// All three cameras write to the one shared label.
		cameras[0].setPositionLabel(position);
		cameras[1].setPositionLabel(position);
		cameras[2].setPositionLabel(position);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);

		if (wide) {
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 3;
			gbl.setConstraints(position, gbc);
			add(position);

			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.gridwidth = 1;
			gbl.setConstraints(cameras[2], gbc);
			add(cameras[1]);

			gbc.gridx = 1;
			gbc.gridy = 1;
			gbl.setConstraints(cameras[1], gbc);
			add(cameras[2]);

			gbc.gridx = 2;
			gbc.gridy = 1;
			gbl.setConstraints(cameras[0], gbc);
			add(cameras[0]);

		} else {
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 2;
			gbl.setConstraints(position, gbc);
			add(position);

			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.gridwidth = 1;
			gbl.setConstraints(cameras[1], gbc);
			add(cameras[1]);

			gbc.gridx = 0;
			gbc.gridy = 2;
			gbl.setConstraints(cameras[2], gbc);
			add(cameras[2]);

			gbc.gridx = 1;
			gbc.gridy = 2;
			gbl.setConstraints(cameras[0], gbc);
			add(cameras[0]);

		}

		// The scale is built after the cameras are added so the preferred width it reads already
		// includes them.
		Dimension d = getPreferredSize();
		// Create the scale
		if (image.fixedFloat() == Image4D.FILE_FLOAT) {
			glscale = new GLScale(d.width, (int) cameras[0].getMin(), (int) cameras[0].getMax(), true);

		} else {
			glscale = new GLScale(d.width, (int) cameras[0].getMin(), (int) cameras[0].getMax(), false);
		}
		// Registering all three cameras lets one gradient change recolour every view.
		glscale.add(cameras[0].getCamera());
		glscale.add(cameras[1].getCamera());
		glscale.add(cameras[2].getCamera());

		gbc.gridx = 0;

		// The scale goes on the row below the cameras and spans the full width of the grid in
		// either layout.
		gbc.gridy = wide ? 2 : 3;
		gbc.gridwidth = wide ? 3 : 2;

		gbl.setConstraints(glscale, gbc);
		add(glscale);

	}

	/**
	 * x and y are the point picked in cam's view, in voxels. Each is written to a camera only when
	 * it lies in 0..maxSlice for that camera; an out-of-range value leaves that camera unchanged.
	 * The source camera itself is not moved.
	 */
	public void viewSynchronization(Camera cam, int x, int y) {
		// Synchronize the current cursors for the three cameras
		switch (cam.plane()) {
		case Image4D.YZ_PLANE:
			if (x >= 0 && x <= cameras[0].getCamera().maxSlice()) {
				cameras[0].getCamera().setSlice(x);
				cameras[0].getSliceScale().setValue(x);
			}
			if (y >= 0 && y <= cameras[1].getCamera().maxSlice()) {
				cameras[1].getCamera().setSlice(y);
				cameras[1].getSliceScale().setValue(y);
			}
			break;
		case Image4D.XZ_PLANE:
			if (y >= 0 && y <= cameras[0].getCamera().maxSlice()) {
				cameras[0].getCamera().setSlice(y);
				cameras[0].getSliceScale().setValue(y);
			}
			if (x >= 0 && x <= cameras[2].getCamera().maxSlice()) {
				cameras[2].getCamera().setSlice(x);
				cameras[2].getSliceScale().setValue(x);
			}

			break;
		case Image4D.XY_PLANE:
			if (y >= 0 && y <= cameras[1].getCamera().maxSlice()) {
				cameras[1].getCamera().setSlice(y);
				cameras[1].getSliceScale().setValue(y);
			}
			if (x >= 0 && x <= cameras[2].getCamera().maxSlice()) {
				cameras[2].getCamera().setSlice(x);
				cameras[2].getSliceScale().setValue(x);
			}

			break;
		}
	}

	/**
	 * The scale is shrunk to 20 pixels first so the panel's preferred width is measured from the
	 * resized cameras alone, not from the old scale width.
	 */
	public void setScale(double scale) {
		cameras[0].getCamera().setScale(scale);
		cameras[1].getCamera().setScale(scale);
		cameras[2].getCamera().setScale(scale);
		Dimension d = glscale.getSize();
		d.width = 20;
		glscale.setSize(d);
		glscale.newLength(getPreferredSize().width);
		this.setSize(getPreferredSize());

	}
}
