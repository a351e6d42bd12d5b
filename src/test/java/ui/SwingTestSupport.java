/*
 * Base for Swing UI tests: before each test it deletes the stored settings file and makes a new
 * temporary folder under the user's home, and after each test it stops the answering thread and
 * disposes every window. Tests call startMainWindow, then feed files either with dropFiles on the
 * text pane or by queueing chooseFiles and clicking the button that opens the chooser. Answers run
 * on one background thread that polls for a showing dialog and acts on it through the event
 * dispatch thread. If a click opens a modal dialog, click does not return until that dialog
 * closes, so the answer has to be queued before the click.
 */
package main.java.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import main.java.io.xml.PropertiesHandler;

import org.apache.commons.lang3.SystemUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.After;
import org.junit.Before;

/**
 * Starts the main window as AppLauncher does, with a fresh settings file in the test home folder,
 * hands files in as the file chooser or a drop would, and answers the dialogs. Windows are built and
 * used on the event dispatch thread, as in the program.
 */
public abstract class SwingTestSupport {

	/**
	 * Any system that is not a Mac uses the windows key for the settings.
	 */
	protected static final String OS = SystemUtils.IS_OS_MAC ? "mac" : "windows";

	protected File folder;
	protected MainWindow mainWindow;
	/**
	 * With one thread, queued answers run strictly in submit order, and each waits for its own
	 * dialog.
	 */
	private ExecutorService dialogAnswerer = Executors.newSingleThreadExecutor();

	@Before
	public void createFolder() throws Exception {
		File home = new File(System.getProperty("user.home"));
		home.mkdirs();
		// delete just returns false when there is no settings file yet, so a first run does not
		// fail.
		new File(home, ".buergerbus-properties.xml").delete();
		folder = Files.createTempDirectory(home.toPath(), "files").toFile();
	}

	@After
	public void closeWindows() {
		// Interrupts an answer still polling, because Thread.sleep in waitForDialogWith throws
		// InterruptedException.
		dialogAnswerer.shutdownNow();
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
	}

	protected void startMainWindow(String outputPath) throws Exception {
		// Written before the window is constructed, so the settings file already holds the path
		// when MainWindow is created.
		new PropertiesHandler().setProperty("outputPath", OS, outputPath);
		mainWindow = onEdt(MainWindow::new);
	}

	protected static <T> T onEdt(Callable<T> step) throws Exception {
		FutureTask<T> task = new FutureTask<>(step);
		// invokeLater rather than invokeAndWait, so the wait can time out; an exception thrown by
		// the step reaches the caller wrapped in an ExecutionException.
		SwingUtilities.invokeLater(task);
		return task.get(30, TimeUnit.SECONDS);  // a dialog that nobody answers fails the test instead of blocking it
	}

	protected String dropFieldText() {
		return find(mainWindow, JTextPane.class).getText();
	}

	protected void click(Container window, String text) throws Exception {
		// Needs an exact text match; the first button in tree order wins.
		for (AbstractButton button : findAll(window, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				onEdt(() -> {
					button.doClick();
					return null;
				});
				return;
			}
		}
		throw new AssertionError("No button " + text);
	}

	/**
	 * Closes the next notice with the given answer.
	 * 
	 * @return its message
	 */
	protected Future<String> answerNotice(Object answer) {
		return dialogAnswerer.submit(() -> {
			JOptionPane pane = waitForDialogWith(JOptionPane.class);
			// Setting the value on a JOptionPane closes the dialog it sits in and becomes the
			// shown method's result, for example JOptionPane.YES_OPTION.
			SwingUtilities.invokeAndWait(() -> pane.setValue(answer));
			return pane.getMessage().toString();
		});
	}

	protected Future<?> chooseFiles(File... files) {
		return dialogAnswerer.submit(() -> {
			JFileChooser chooser = waitForDialogWith(JFileChooser.class);
			SwingUtilities.invokeAndWait(() -> {
				chooser.setSelectedFiles(files);
				// Closes the chooser as if its approve button had been pressed, with the files set
				// just before.
				chooser.approveSelection();
			});
			return null;
		});
	}

	protected static String get(Future<String> notice) throws Exception {
		// Ten seconds matches the 200 polls of 50 ms that waitForDialogWith allows before failing.
		return notice.get(10, TimeUnit.SECONDS);
	}

	protected void dropFiles(File... files) throws Exception {
		DropTarget dropTarget = find(mainWindow, JTextPane.class).getDropTarget();
		// Offers only the file list flavour, whose data is a list view of the given array.
		Transferable transferable = new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			@Override
			public Object getTransferData(DataFlavor flavor) {
				return Arrays.asList(files);
			}
		};
		// acceptDrop and dropComplete do nothing, so the event can be handled without a native
		// drag session behind it.
		DropTargetDropEvent drop = new DropTargetDropEvent(dropTarget.getDropTargetContext(), new Point(),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			private static final long serialVersionUID = 1L;

			@Override
			public Transferable getTransferable() {
				return transferable;
			}

			@Override
			public void acceptDrop(int dropAction) {
			}

			@Override
			public void dropComplete(boolean success) {
			}
		};
		onEdt(() -> {
			// Hands the event to whatever listener the text pane's drop target has.
			dropTarget.drop(drop);
			return null;
		});
	}

	protected static <T extends Window> T showingWindow(Class<T> type) {
		for (Window window : Window.getWindows()) {
			// Returns the first showing match, or null when none is showing.
			if (type.isInstance(window) && window.isShowing()) {
				return type.cast(window);
			}
		}
		return null;
	}

	/**
	 * Adds a sheet with four header rows and the given rows after them.
	 */
	protected static void addSheet(Workbook workbook, String name, Object[]... rows) {
		Sheet sheet = workbook.createSheet(name);
		// With two data rows, rows 0 to 3 get "Kopf 0" to "Kopf 3" and rows 4 and 5 get the data.
		// Numbers are stored as doubles, null leaves no cell, and any other non-String value
		// throws ClassCastException.
		for (int i = 0; i < 4 + rows.length; i++) {
			Row row = sheet.createRow(i);
			Object[] values = (i < 4) ? new Object[] { "Kopf " + i } : rows[i - 4];
			for (int j = 0; j < values.length; j++) {
				if (values[j] instanceof Number) {
					row.createCell(j).setCellValue(((Number) values[j]).doubleValue());
				} else if (values[j] != null) {
					row.createCell(j).setCellValue((String) values[j]);
				}
			}
		}
	}

	protected File write(Workbook workbook, String filename) throws Exception {
		File file = new File(folder, filename);
		// Replaces any existing file of that name in the test folder.
		try (OutputStream out = new FileOutputStream(file)) {
			workbook.write(out);
		}
		return file;
	}

	protected String csv(String name) throws Exception {
		// Throws NoSuchFileException when the file was not written.
		return new String(Files.readAllBytes(new File(folder, name + ".csv").toPath()), StandardCharsets.UTF_8);
	}

	protected boolean csvExists(String name) {
		return new File(folder, name + ".csv").exists();
	}

	private static <T extends Component> T waitForDialogWith(Class<T> type) throws InterruptedException {
		// Polls at most 200 times with 50 ms between polls, about ten seconds in all. After that
		// the AssertionError reaches the test through Future.get.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && !findAll((JDialog) window, type).isEmpty()) {
					return findAll((JDialog) window, type).get(0);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No dialog with " + type.getSimpleName());
	}

	protected static <T extends Component> T find(Container container, Class<T> type) {
		// Throws IndexOutOfBoundsException when no component of the type exists.
		return findAll(container, type).get(0);
	}

	protected static <T extends Component> List<T> findAll(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth first, each component before its children, so the result lists components in the
		// order they appear in the tree.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(findAll((Container) component, type));
			}
		}
		return found;
	}
}
