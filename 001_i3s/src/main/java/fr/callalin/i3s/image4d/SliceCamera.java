package fr.callalin.i3s.image4d;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.Panel;

/**
 * Paints one slice of an Image4D, also used in TriCam
 * for the three axes.
 */
public class SliceCamera extends Panel {
	private Camera camera;
	private SliceScale sliceScale;

	/**
	 * Method SliceCamera
	 * Constructor of SliceCamera.
	 */
	public SliceCamera(Image4D image, int plane) {
		// The scale is built from this camera, so moving its scrollbar changes this camera's
		// slice.
		camera = new Camera(image, plane);
		sliceScale = new SliceScale(camera);
		setLayout(new BorderLayout());
		// The camera sits above its slice scrollbar.
		add("North", camera);
		add("South", sliceScale);
	}

	/**
	 * Method getMin 
	 * @return current min value
	 */
	public double getMin() {
		return camera.getMin();
	}

	/**
	 * Method getMax
	 * @return current max value
	 */
	public double getMax() {
		return camera.getMax();
	}
	/**
	 * Gets reference to the Camera object
	 */
	public Camera getCamera(){
		return camera;
	}
	/**
	 * Gets reference to the SliceScale object
	 */
	public SliceScale getSliceScale() {
		return sliceScale;
	}

	/**
	 * Method setPositionLabel
	 * Add a label for the display of the position for the Camera.
	 */
	public void setPositionLabel(Label lab) {
		camera.setPositionLabel(lab);
	}

}
