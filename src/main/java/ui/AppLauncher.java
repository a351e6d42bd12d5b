/*
 * Starts the program by building the main window on the Swing event thread; any failure while
 * building it is logged as severe.
 */
package main.java.ui;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class AppLauncher {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			try {
				new MainWindow();
			} catch (Exception e) {
				Logger.getLogger("Logger").log(Level.SEVERE, "Error starting the application.", e);
			}
		});
	}
}
