/*
 * Layout helpers for the windows: one builds grid bag constraints from a cell and its span,
 * leaving all other fields at their defaults; the other centres a window.
 */
package main.java.ui;

import java.awt.GridBagConstraints;
import java.awt.Window;

public class UITools {

	public static GridBagConstraints createGridBagConstraint(int gridx, int gridy, int gridwidth, int gridheight) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;
		return gbc;
	}

	/**
	 * Centres the window on the screen.
	 */
	public static void setCenterPos(Window window) {
		// A null reference component centres the window on the screen.
		window.setLocationRelativeTo(null);
	}
}
