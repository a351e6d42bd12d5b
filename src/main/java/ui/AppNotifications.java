/*
 * Shows the program's notices as dialogs titled with appTitle, their texts read from the
 * properties in the language in force. Some texts are format strings that get a file name or an
 * error message; the station notices list each station on its own line. A missing parent window
 * falls back to the main window.
 */
package main.java.ui;

import java.awt.Component;
import java.util.Arrays;
import java.util.Set;

import javax.swing.JOptionPane;

import main.java.model.FileConverterModel;

import org.apache.commons.lang3.StringUtils;

/**
 * The notices of the program, each a dialog with its text from the properties file
 * in the language in force.
 */
public class AppNotifications {

	private FileConverterModel converterModel;

	public AppNotifications(FileConverterModel converterModel) {
		this.converterModel = converterModel;
	}

	public void notifyFileNotSupported(Component window, String filename) {
		// The fileNotSupported text is a format string; the name fills its placeholder, as in "Die
		// Datei c.txt wird nicht unterstützt.".
		showMessage(window, String.format(converterModel.getProperty("fileNotSupported"), filename), JOptionPane.WARNING_MESSAGE);
	}

	public void notifyOutputPathNotSet(Component window) {
		showMessage(window, converterModel.getProperty("outputPathNotSet"), JOptionPane.WARNING_MESSAGE);
	}

	public void notifyNoSourceFiles(Component window) {
		showMessage(window, converterModel.getProperty("noSourceFiles"), JOptionPane.WARNING_MESSAGE);
	}

	public void notifyReadWriteError(Component window, Exception exception) {
		// Only the exception's message is shown; a null message is formatted as the text null.
		showMessage(window, String.format(converterModel.getProperty("readWriteError"), exception.getMessage()), JOptionPane.ERROR_MESSAGE);
	}

	public void notifyConversionAborted(Component window, String filename) {
		showMessage(window, String.format(converterModel.getProperty("conversionAborted"), filename), JOptionPane.ERROR_MESSAGE);
	}

	public void notifySuccessfulConvertion(Component window) {
		showMessage(window, converterModel.getProperty("conversionSucceeded"), JOptionPane.INFORMATION_MESSAGE);
	}

	public void notifyUnsyncedStations(Object[] stations) {
		// Takes an array, where notifyUnsyncedRouteAndStations takes a set; both end in the same
		// listing.
		notifyMissingStations("unsyncedStations", Arrays.asList(stations));
	}

	public void notifyUnsyncedRouteAndStations(Set<String> stations) {
		notifyMissingStations("unsyncedRouteStations", stations);
	}

	public void notifyNoRouteNameOrDays(RouteParamsWindow window) {
		showMessage(window, converterModel.getProperty("noRouteNameOrDays"), JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * @return JOptionPane.OK_OPTION when the user agrees to the restart in the new language
	 */
	public int notifyLanguageChanged(SettingsWindow window) {
		// The answer is returned to the caller, which decides on the restart; closing the dialog
		// gives CLOSED_OPTION, not OK_OPTION.
		return JOptionPane.showConfirmDialog(window, converterModel.getProperty("languageChanged"),
				converterModel.getProperty("appTitle"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
	}

	private void notifyMissingStations(String key, Iterable<?> stations) {
		// The heading text and the stations go one per line, as in "...fehlen in den
		// Haltestellen:\nKirche". The null parent makes the dialog centre on the main window.
		showMessage(null, converterModel.getProperty(key) + "\n" + StringUtils.join(stations, "\n"), JOptionPane.ERROR_MESSAGE);
	}

	private void showMessage(Component window, String message, int messageType) {
		// A null window falls back to the main window; if that is null too, the dialog has no
		// parent.
		Component parent = (window != null) ? window : converterModel.getMainWindow();
		JOptionPane.showMessageDialog(parent, message, converterModel.getProperty("appTitle"), messageType);
	}
}
