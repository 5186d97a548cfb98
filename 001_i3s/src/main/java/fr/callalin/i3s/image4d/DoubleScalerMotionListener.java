/*
 * Receives each new min or max as a scaler is being dragged.
 */
package fr.callalin.i3s.image4d;

public interface DoubleScalerMotionListener {
    public void minValueChanged(double min);
    public void maxValueChanged(double max);
}
