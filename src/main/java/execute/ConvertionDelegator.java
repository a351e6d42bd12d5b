/*
 * Runs one conversion pass over the files queued in the model, sending XLS and XLSX files to the
 * Excel renderer and every other type to the OpenOffice renderer. The loop stops at the first file
 * whose renderer returns false, after telling the user that file's name. After the loop, the queue
 * is cleared, the drop field gets its default message back and the cursor is reset. If a renderer
 * throws, the exception leaves the method before these steps run.
 */
package main.java.execute;

import java.awt.Cursor;
import java.io.File;

import main.java.io.excel.ExcelFileRenderer;
import main.java.io.openoffice.OpenOfficeFileRenderer;
import main.java.model.FileConverterModel;
import main.java.model.InputFileType;
import main.java.ui.AppNotifications;
import main.java.ui.MainWindow;

public class ConvertionDelegator {

    private ExcelFileRenderer excelFileRenderer = new ExcelFileRenderer();
    private OpenOfficeFileRenderer openOfficeFileRenderer = new OpenOfficeFileRenderer();
    private FileConverterModel converterModel;
    private AppNotifications appNotifications;

    public ConvertionDelegator(FileConverterModel converterModel) {
        this.converterModel = converterModel;
        appNotifications = new AppNotifications(converterModel);
    }
    
    public void delegate(MainWindow converterWindow) throws Exception {
        converterWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Stays false when the queue is empty, so an empty pass shows no success message.
        boolean isConversionSucceeded = false;
        
        for(File file : converterModel.getFilesForConversion()) {
            String filename = file.getName();
            InputFileType inputFileType = converterModel.getInputFileType(filename);
            
            // Any type other than XLS or XLSX, ODS included, goes to the OpenOffice renderer.
            switch(inputFileType) {
                case XLS:
                case XLSX:
                    isConversionSucceeded = excelFileRenderer.convertToCSV(converterModel, file, inputFileType);
                    break;
                default:
                    isConversionSucceeded = openOfficeFileRenderer.convertToCSV(converterModel, file);
            }
            
            if(!isConversionSucceeded) {
                appNotifications.notifyConversionAborted(converterWindow, filename);
                // Later files are skipped, and the flag stays false, so no success message follows
                // the abort message.
                break;
            }
        }
        
        converterModel.resetFilesForConversion();
        converterModel.setFileDropFieldStyle(converterModel.getFileDropField(), converterModel.getProperty("fileDropFieldDefaultMessage"));
        converterWindow.setCursor(Cursor.getDefaultCursor());
        
        if(isConversionSucceeded) {
            appNotifications.notifySuccessfulConvertion(converterWindow);
        }
    }
}
