/*
 * Receives a scaler's final values once per drag, with a combined call when both ends moved.
 */
package fr.callalin.i3s.image4d;

public interface DoubleScalerListener {
    public void minValueChanged(double min);
    public void maxValueChanged(double max);
    public void minAndMaxValueChanged(double min, double max);
}
