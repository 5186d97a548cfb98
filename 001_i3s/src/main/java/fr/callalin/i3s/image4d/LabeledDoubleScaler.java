package fr.callalin.i3s.image4d;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Scale with labels for DoubleScaler.
 */
public class LabeledDoubleScaler extends DoubleScaler {
	/**
	 * Maximal label string lengthes considering text size.
	 */
	private int tlength;
	/**
	 * Size of characters used.
	 */
	private static final int textWidth = 9, textHeight = 14;

	/**
	 * Method init
	 * Intialization with the different lengthes. 
	 */
	private void init() {
		setSize(length, 35);
		// tlength is the x where the max label starts so that it ends at the right edge. For
		// example max 255 has 3 digits, giving length - 27. Float mode adds 3 characters for the
		// point and decimals.
		if (!fl)	tlength = length - textWidth*((int) (Math.log(max)/Math.log(10)) + 1);	
		else tlength = length - textWidth*((int) (Math.log( (int) max)/Math.log(10)) + 4);
	}

	/**
	 * Method LabeledDoubleScaler
	 * Constructs a labeled scaler.
	 */
	public LabeledDoubleScaler(int length, double min, double max, boolean fl) {
		super(length, min, max, fl);
		init();
	}


	/**
	 * Method newLength
	 * Sets a new length and recalculates everything.
	 */
	public void newLength(int length) {
		setLength(length);
		init();
		repaint();
	}

	/**
	 * Method paint
	 * Prints the labels.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(Color.lightGray);
		// Repaints the band below y = 21 so the old labels are cleared before the new ones are
		// drawn.
		g.fillRect(0, 21, length, 40);
		g.setColor(Color.black);

		if (!fl) {
			g.drawString(String.valueOf((int)min), 1, 34);
			g.drawString(String.valueOf((int)max), tlength, 34);
		} else {
			// the digits come from the absolute value, and the sign stands first, even before a 0
			String minSign = min < 0 ? "-" : "", maxSign = max < 0 ? "-" : "";
			// The fraction's string, such as "0.14159", has its digits from index 2, so longer
			// ones are cut to three decimals. For example 3.14159 draws as "3.141".
			if (String.valueOf(Math.abs(min - (int)min)).length() > 5)
				g.drawString(minSign+Math.abs((int)min)+"."+String.valueOf(Math.abs(min - (int)min)).substring(2,5), 1, 34);
			else
				g.drawString(minSign+Math.abs((int)min)+"."+String.valueOf(Math.abs(min - (int)min)).substring(2), 1, 34);
			if (String.valueOf(Math.abs(max - (int)max)).length() > 5)	
				g.drawString(maxSign+Math.abs((int)max)+"."+String.valueOf(Math.abs(max - (int)max)).substring(2,5), tlength, 34);
			else
				g.drawString(maxSign+Math.abs((int)max)+"."+String.valueOf(Math.abs(max - (int)max)).substring(2), tlength, 34);
		}
	}
}
