/*
 * Routes every button click of the main window, the settings window and the route parameters
 * window to a handler by comparing the event source with buttons held by the model. setModel must
 * run before the first click, because it supplies the model, drop field and notifier that all
 * handlers use. Converting takes two steps when the model reports a route file: the convert click
 * opens a RouteParamsWindow kept in a field, and the later confirm click reads its choices and
 * starts the conversion. Saving a changed language relaunches the program and exits the running
 * one.
 */
package main.java.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import main.java.execute.ConvertionDelegator;
import main.java.filters.ExampleFileFilter;
import main.java.io.xml.PropertiesHandler;
import main.java.model.FileConverterModel;
import main.java.ui.AppLauncher;
import main.java.ui.AppNotifications;
import main.java.ui.MainWindow;
import main.java.ui.RouteParamsWindow;
import main.java.ui.SettingsWindow;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

public class UIClickListener implements ActionListener {

	private static final String MAC = "mac";
	private static final String WINDOWS = "windows";
	/**
	 * Any system that is not macOS uses the "windows" key, so output paths are stored and read
	 * only under outputPath/mac or outputPath/windows.
	 */
	private static final String OS = (SystemUtils.IS_OS_MAC) ? MAC : WINDOWS;

	private static final String OUTPUT_PATH = "outputPath";

	private MainWindow converterWindow;
	private FileConverterModel converterModel;
	private JTextPane fileDropField;

	/**
	 * Replaced by a new JFileChooser on each open or browse click.
	 */
	private JFileChooser chooser;
	/**
	 * Set when a convert click finds a route file and read later by the confirm handler; it stays
	 * null until that happens.
	 */
	private RouteParamsWindow routeParamsUIRenderer;

	private AppNotifications appNotifications;

	public UIClickListener(MainWindow converterWindow) {
		this.converterWindow = converterWindow;
	}

    /**
     * Caches the drop field and builds the single AppNotifications instance that every handler
     * reuses.
     */
    public void setModel(FileConverterModel converterModel) {
        this.converterModel = converterModel;
        this.fileDropField = converterModel.getFileDropField();
        this.appNotifications = new AppNotifications(converterModel);
    }

	/**
	 * Branches compare identity with buttons from the model in a fixed order; the source is cast
	 * to JButton, so only buttons may fire this listener.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// All known buttons
		JButton sourceButton = (JButton) e.getSource();
		SettingsWindow settingsWindow = converterModel.getSettingsWindow();

		if (sourceButton == converterModel.getOpenFileButton()) {
			processOpenFileButtonClick();
		} else if (sourceButton == converterModel.getSettingsButton()) {
			new SettingsWindow(converterModel, this);
		} else if (sourceButton == converterModel.getResetButton() && converterModel.isFileForConversionPresent()) {
			// Reached only when files are loaded; a reset click with nothing loaded falls through
			// to the settings check, which matches none of its buttons and so does nothing.
			processResetButtonClick();
		} else if (sourceButton == converterModel.getConvertButton()) {
			processConvertButtonClick();
		} else if (sourceButton == converterModel.getRouteParamsCancelButton()) {
			converterModel.getRouteParamsUIRenderer().dispose();
		} else if (sourceButton == converterModel.getRouteParamsConfirmButton()) {
			try {
				// Uses the window stored by the last convert click rather than the model's copy
				// that the cancel branch disposes.
				processRouteParamsConfirmButton(routeParamsUIRenderer);
			} catch (Exception e1) {
				appNotifications.notifyReadWriteError(converterWindow, e1);
				logError(e1);
			}
		} else if (settingsWindow != null) {
			// Settings buttons are checked only while the model holds a settings window.
			checkSettingsWindow(sourceButton, settingsWindow);
		}
	}

	private void checkSettingsWindow(JButton sourceButton, SettingsWindow settingsWindow)
			throws TransformerFactoryConfigurationError {
		if (sourceButton == settingsWindow.getCancelButton()) {
			settingsWindow.dispose();
		} else if (sourceButton == settingsWindow.getConfirmButton()) {
			try {
				processSaveSettings();
			} catch (Exception e1) {
				// Save failures are only logged; unlike the other handlers, no notice is shown.
				logError(e1);
			}
		} else if (sourceButton == settingsWindow.getBrowseButton()) {
			processSettingsWindowBrowseButton();
		}
	}

	// Save button in Settings window is pressed
	private void processSaveSettings() throws TransformerFactoryConfigurationError, TransformerException {
		SettingsWindow settingsWindow = converterModel.getSettingsWindow();
		String outputPath = settingsWindow.getOutputPathField().getText();
		// The output path is written before the language prompt, so it is kept even if the
		// language change is declined.
		converterModel.setProperty(OUTPUT_PATH, OS, outputPath);

		String languageProperty = PropertiesHandler.DEFAULT_LANGUAGE;
		String currentLanguageValue = settingsWindow.getLanguageBox().getSelectedItem().toString();
		// The selection is compared with the constant default language, not the stored one, so any
		// other choice prompts again on every save.
		if (!currentLanguageValue.equals(languageProperty)) {
			int result = appNotifications.notifyLanguageChanged(settingsWindow);
			if (result == JOptionPane.OK_OPTION) {
				converterModel.setProperty("defaultLanguage", "language", currentLanguageValue);
				// restart ends with System.exit, so the dispose below runs only when the language
				// is unchanged or the prompt is declined.
				restart();
			}
		}
		settingsWindow.dispose();
	}

	private void restart() throws TransformerFactoryConfigurationError, TransformerException {
		String className = getClass().getName().replace('.', '/');
		// For this class the lookup is "/main/java/listeners/UIClickListener.class"; inside a jar
		// the returned URL starts with jar: (or rsrc:), while a class loaded from a directory
		// gives a file: URL.
		String classJar = getClass().getResource("/" + className + ".class").toString();
		boolean isRunningJar = classJar.startsWith("jar:") || classJar.startsWith("rsrc:");
		StringBuilder cmd = new StringBuilder();
		if (isRunningJar) {
			// In the jar case the relaunch relies on java.class.path naming just that jar, which
			// becomes the argument of java -jar.
			String pathToJar = System.getProperty("java.class.path");
			cmd.append(pathToJar);
		} else {
			cmd = generateApplicationPath(cmd);
		}
		try {
			ProcessBuilder pb = isRunningJar ? new ProcessBuilder("java", "-jar", cmd.toString())
					: new ProcessBuilder(cmd.toString().split(" "));
			pb.start();
		} catch (IOException e) {
			// If the new process cannot start, the language setting goes back to the default so
			// the next start uses it; the exit below still runs.
			converterModel.setProperty("defaultLanguage", "language", PropertiesHandler.DEFAULT_LANGUAGE);
			logError(e);
		}
		System.exit(0);
	}

	// Builds the java command line used to relaunch the application outside a jar
	private StringBuilder generateApplicationPath(StringBuilder cmd) {
		// Uses the java binary of the running JVM, repeats its input arguments and class path,
		// then names AppLauncher as the main class, e.g. "<java.home>/bin/java -Xmx512m -cp <cp>
		// main.java.ui.AppLauncher ". Every piece ends with a space, and the passed builder itself
		// is returned.
		cmd.append(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java ");
		RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
		for (String jvmArg : runtimeMXBean.getInputArguments()) {
			cmd.append(jvmArg + " ");
		}
		cmd.append("-cp ").append(runtimeMXBean.getClassPath()).append(" ");
		cmd.append(AppLauncher.class.getName()).append(" ");
		return cmd;
	}

	// Open file(s) button is pressed
	private void processOpenFileButtonClick() {
		chooser = new JFileChooser();
		// The filter only narrows what the dialog lists; each chosen file is still checked by
		// isSupportedFile below, the same check the drop listener applies.
		ExampleFileFilter exampleFileFilter = new ExampleFileFilter();
		exampleFileFilter.addExtension("xls");
		exampleFileFilter.addExtension("xlsx");
		exampleFileFilter.addExtension("ods");
		chooser.setFileFilter(exampleFileFilter);
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(converterWindow) == JFileChooser.APPROVE_OPTION) {
			File[] selectedFiles = chooser.getSelectedFiles();
			for (File file : selectedFiles) {
				String filename = file.getName();
				if (converterModel.isSupportedFile(filename)) {
					converterModel.setFileForConversion(file);
				} else {
					appNotifications.notifyFileNotSupported(converterWindow, filename);
				}
			}
		}
	}

	// Browse button on Settings window is pressed
	private void processSettingsWindowBrowseButton() {
		chooser = new JFileChooser();
		chooser.setDialogTitle("Spreicherort ausw\u00e4hlen");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Only directories are offered, and the all-files filter is removed.
		chooser.setAcceptAllFileFilterUsed(false);
		SettingsWindow settingsWindow = converterModel.getSettingsWindow();
		if (chooser.showOpenDialog(settingsWindow) == JFileChooser.APPROVE_OPTION) {
			String outputPath = chooser.getSelectedFile().getAbsolutePath();
			// The path is only shown in the field; it is stored when the settings confirm button
			// runs processSaveSettings.
			settingsWindow.getOutputPathField().setText(outputPath);
		}
	}

	// Reset button is pressed
	private void processResetButtonClick() {
		converterModel.resetFilesForConversion();
		String defaultDropFieldTextProperty = converterModel.getProperty("fileDropFieldDefaultMessage");
		// Writes the placeholder text straight into the field, so a later dragEnter sees the
		// default message and swaps it out.
		fileDropField.setText(defaultDropFieldTextProperty);
	}

	// Convert button is pressed
	private void processConvertButtonClick() {
		// Reads the same OS key that processSaveSettings writes.
		String outputPath = SystemUtils.IS_OS_MAC ? converterModel.getProperty(OUTPUT_PATH, MAC)
				: converterModel.getProperty(OUTPUT_PATH, WINDOWS);

		// isBlank covers null, empty and whitespace-only paths, and this check comes before the
		// file check, so a missing path is reported even with no files loaded.
		if (StringUtils.isBlank(outputPath)) {
			appNotifications.notifyOutputPathNotSet(converterWindow);
		} else if (converterModel.isFileForConversionPresent()) {
			try {
				if (!converterModel.isRouteFilePresent()) {
					new ConvertionDelegator(converterModel).delegate(converterWindow);
				} else {
					// Conversion is deferred; the window is kept so the confirm click can read its
					// choices.
					routeParamsUIRenderer = new RouteParamsWindow(converterModel, this);
				}
			} catch (Exception e) {
				appNotifications.notifyReadWriteError(converterWindow, e);
				logError(e);
			}
		} else {
			appNotifications.notifyNoSourceFiles(converterWindow);
		}
	}

	// Confirm button is pressed in Route Parameters window
	private void processRouteParamsConfirmButton(RouteParamsWindow routeParamsWindow) throws Exception {
		Map<String, String> routeDays = routeParamsWindow.getDays();
		String routeName = routeParamsWindow.getRouteName();

		StringBuilder builder = new StringBuilder();
		for (JCheckBox checkBox : routeParamsWindow.getDaysCheckboxes()) {
			if (checkBox.isSelected()) {
				// Each checked box label is looked up in the day map, and the values are joined in
				// checkbox order; e.g. two checked boxes whose labels map to "a" and "c" give
				// "ac".
				builder.append(routeDays.get(checkBox.getText()));
			}
		}

		String selectedRouteDays = builder.toString();
		// Both the joined days and the name must be non-empty; otherwise the window stays open and
		// a notice is shown.
		if (StringUtils.isNotEmpty(selectedRouteDays) && StringUtils.isNotEmpty(routeName)) {
			converterModel.setRouteSelectedDays(selectedRouteDays);
			converterModel.setRouteName(routeName);
			// The window is closed before the conversion starts.
			routeParamsUIRenderer.dispose();
			new ConvertionDelegator(converterModel).delegate(converterWindow);
		} else {
			appNotifications.notifyNoRouteNameOrDays(routeParamsWindow);
		}
	}

	private void logError(Exception e) {
		// Every handled read/write failure is logged at INFO on the logger named "Logger".
		Logger.getLogger("Logger").log(Level.INFO, "Error reading/writing file.", e);
	}
}
