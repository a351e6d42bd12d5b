/*
 * Checks the main window's start texts, the listing of opened and dropped files, the reset button,
 * storing the output folder in the settings window and restarting in a new language. Each test
 * starts the window with a given output path and reads stored settings back through a new
 * PropertiesHandler, which reads the properties file again. The restart is caught by a security
 * manager, so the test JVM keeps running.
 */
package main.java.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import main.java.io.xml.PropertiesHandler;

import org.junit.Test;

public class MainWindowTest extends SwingTestSupport {

	private static final String DEFAULT_MESSAGE = "Dateien hierher ziehen oder mit \u00d6ffnen w\u00e4hlen";

	@Test
	public void startShowsTheGermanTexts() throws Exception {
		startMainWindow("");

		assertEquals("B\u00fcrgerBus Dateikonverter", mainWindow.getTitle());
		List<String> texts = new ArrayList<>();
		// Label and button texts are collected in the order the components are found; empty texts
		// and other components are skipped.
		for (JComponent component : findAll(mainWindow, JComponent.class)) {
			String text = (component instanceof JLabel) ? ((JLabel) component).getText()
					: (component instanceof JButton) ? ((JButton) component).getText() : null;
			if (text != null && !text.isEmpty()) {
				texts.add(text);
			}
		}
		assertEquals("[B\u00fcrgerBus Dateikonverter, \u00d6ffnen, Einstellungen, Zur\u00fccksetzen, Konvertieren, \u00a9 B\u00fcrgerBus]",
				texts.toString());
		assertEquals(DEFAULT_MESSAGE, dropFieldText());
	}

	@Test
	public void openListsTheChosenFilesAndLeavesOutOtherKinds() throws Exception {
		startMainWindow("");
		// b.XLSX passes because the extension is upper-cased before the check; c.txt gives TXT,
		// which is not supported.
		Future<?> chooser = chooseFiles(new File(folder, "a.xls"), new File(folder, "b.XLSX"),
				new File(folder, "c.txt"), new File(folder, "d.ods"));
		Future<String> notice = answerNotice(JOptionPane.OK_OPTION);

		click(mainWindow, "\u00d6ffnen");

		chooser.get();
		assertEquals("Die Datei c.txt wird nicht unterst\u00fctzt.", get(notice));
		// Only the supported files are listed, one per line, in the order chosen.
		assertEquals("a.xls\nb.XLSX\nd.ods", dropFieldText());
	}

	@Test
	public void dropListsTheFilesAndLeavesOutOtherKinds() throws Exception {
		startMainWindow("");
		Future<String> notice = answerNotice(JOptionPane.OK_OPTION);

		// plan.pdf is refused with a notice while the other two files are still listed.
		dropFiles(new File(folder, "plan.pdf"), new File(folder, "plan.ods"), new File(folder, "zonen.xlsx"));

		assertEquals("Die Datei plan.pdf wird nicht unterst\u00fctzt.", get(notice));
		assertEquals("plan.ods\nzonen.xlsx", dropFieldText());
	}

	@Test
	public void resetEmptiesTheList() throws Exception {
		startMainWindow(folder.getPath());
		dropFiles(new File(folder, "plan.ods"));

		click(mainWindow, "Zur\u00fccksetzen");

		// Reset puts the default message back in the drop field.
		assertEquals(DEFAULT_MESSAGE, dropFieldText());
		Future<String> notice = answerNotice(JOptionPane.OK_OPTION);
		click(mainWindow, "Konvertieren");
		// The list is empty too, so converting shows the noSourceFiles notice.
		assertEquals("Es sind keine Dateien zum Konvertieren gew\u00e4hlt.", get(notice));
	}

	@Test
	public void settingsStoreTheOutputFolderOnConfirmOnly() throws Exception {
		startMainWindow("/alt");
		File chosen = new File(folder, "csv");
		chosen.mkdir();

		click(mainWindow, "Einstellungen");
		SettingsWindow settingsWindow = showingWindow(SettingsWindow.class);
		assertEquals("/alt", settingsWindow.getOutputPathField().getText());
		Future<?> chooser = chooseFiles(chosen);
		click(settingsWindow, "\u00c4ndern");
		chooser.get();
		// The chosen folder shows in the field at once but is not stored yet.
		assertEquals(chosen.getPath(), settingsWindow.getOutputPathField().getText());
		click(settingsWindow, "Abbrechen");
		assertNull(showingWindow(SettingsWindow.class));
		// After Abbrechen the stored folder is still /alt.
		assertEquals("/alt", new PropertiesHandler().getProperty("outputPath", OS));

		click(mainWindow, "Einstellungen");
		settingsWindow = showingWindow(SettingsWindow.class);
		chooser = chooseFiles(chosen);
		click(settingsWindow, "\u00c4ndern");
		chooser.get();
		click(settingsWindow, "Best\u00e4tigen");
		// Bestätigen stores the folder in the properties file, where a new handler reads it.
		assertEquals(chosen.getPath(), new PropertiesHandler().getProperty("outputPath", OS));
	}

	@Test
	public void languageChangeIsStoredAndRestartsTheProgram() throws Exception {
		startMainWindow("");
		click(mainWindow, "Einstellungen");
		SettingsWindow settingsWindow = showingWindow(SettingsWindow.class);
		onEdt(() -> {
			settingsWindow.getLanguageBox().setSelectedItem("English");
			return null;
		});
		Future<String> question = answerNotice(JOptionPane.OK_OPTION);
		List<String> restart = new ArrayList<>();
		// Any permission is granted; each exec command is recorded; exit is recorded and then
		// refused with a SecurityException, so the test JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExec(String command) {
				restart.add(command);
			}

			@Override
			public void checkExit(int status) {
				restart.add("exit " + status);
				throw new SecurityException("exit");
			}
		});
		try {
			click(settingsWindow, "Best\u00e4tigen");
		} finally {
			// Runs even if the click throws: the manager is removed and any started child process
			// is ended.
			System.setSecurityManager(null);
			ProcessHandle.current().children().forEach(ProcessHandle::destroy);
		}

		assertEquals("Das Programm wird in der neuen Sprache neu gestartet.", get(question));
		// The restart runs the java binary of the running JVM and then exits with status 0.
		assertEquals("[" + new File(System.getProperty("java.home"), "bin/java") + ", exit 0]", restart.toString());
		// A new window reads the stored language, so the drop field shows the English default
		// message.
		mainWindow = onEdt(MainWindow::new);
		assertEquals("Drop files here or choose them with Open", dropFieldText());
	}
}
