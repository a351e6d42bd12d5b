/*
 * Handles drag-and-drop onto the file drop field. While a drag enters or leaves, it swaps the
 * field between its placeholder message and an empty text. On drop it passes each supported
 * dropped file to the model and raises a notice for every other one. The model arrives through
 * setModel after construction and must be set before any drag event, since each handler reads it
 * without a null check.
 */
package main.java.listeners;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextPane;

import main.java.model.FileConverterModel;
import main.java.ui.AppNotifications;
import main.java.ui.MainWindow;

import org.apache.commons.lang3.StringUtils;

public class FileDropListener implements DropTargetListener {

	private FileConverterModel converterModel;
	private MainWindow converterWindow;

	public FileDropListener(MainWindow buergerBusFileConverter) {
		converterWindow = buergerBusFileConverter;
	}

	public void setModel(FileConverterModel converterModel) {
		this.converterModel = converterModel;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		JTextPane fileDropField = converterModel.getFileDropField();
		// Carriage returns are stripped and both sides trimmed, so a field whose text carries CR
		// line endings still equals the configured placeholder message.
		String fileDropFieldText = fileDropField.getText().trim().replace("\r", "");
		String fileDropFieldDefaultMessage = converterModel.getProperty("fileDropFieldDefaultMessage").trim();
		// Only the untouched placeholder is swapped out; a field already showing other text keeps
		// it.
		if (fileDropFieldText.equals(fileDropFieldDefaultMessage)) {
			converterModel.setFileDropFieldStyle(fileDropField, "");
		}
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
		JTextPane fileDropField = converterModel.getFileDropField();
		// StringUtils.isEmpty treats null and "" alike, but whitespace-only text counts as
		// non-empty, so the placeholder returns only for a truly empty field.
		if (StringUtils.isEmpty(fileDropField.getText())) {
			converterModel.setFileDropFieldStyle(fileDropField, converterModel.getProperty("fileDropFieldDefaultMessage"));
		}
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	/**
	 * Only the first file list flavor of the dropped data is processed.
	 */
	@Override
	public void drop(DropTargetDropEvent dtde) {
		Transferable tr = dtde.getTransferable();
		DataFlavor[] flavors = tr.getTransferDataFlavors();

		for (int i = 0; i < flavors.length; i++) {
			if (flavors[i].isFlavorJavaFileListType()) {
				// The drop is accepted before getTransferData is called, as the AWT drop protocol
				// requires.
				dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				try {
					@SuppressWarnings("unchecked")
					List<File> droppedFiles = (List<File>) tr.getTransferData(flavors[i]);
					for (int j = 0; j < droppedFiles.size(); j++) {
						File file = droppedFiles.get(j);
						String filename = file.getName();
						// Files are judged by name only; supported ones go to the model in list
						// order, and each rejected one gets its own notice.
						if (converterModel.isSupportedFile(filename)) {
							converterModel.setFileForConversion(file);
						} else {
							new AppNotifications(converterModel).notifyFileNotSupported(converterWindow, filename);
						}
					}
				} catch (Exception e) {
					Logger.getLogger("Logger").log(Level.INFO, "Error transfering data to Drag&Drop field.", e);
				}
				// Reached whether or not the transfer threw, since the catch only logs; the return
				// keeps any later file list flavors from being read.
				dtde.dropComplete(true);
				return;
			}
		}
	}
}
