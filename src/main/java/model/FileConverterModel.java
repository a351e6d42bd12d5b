/*
 * Holds the converter's shared state: the files chosen for conversion, the route name and days,
 * access to the stored settings and texts, and the windows and buttons that listeners reach
 * through it. Files come in through setFileForConversion, which also lists their names in the drop
 * field, so that field must be set before the first file arrives. Text and settings lookups go to
 * the PropertiesHandler, which must be set before the first lookup. isRouteFilePresent decides
 * whether a route file is among the chosen files, by file name or by reading each workbook.
 */
package main.java.model;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.xml.transform.TransformerException;

import main.java.io.excel.ExcelFileRenderer;
import main.java.io.excel.ExcelWorkbookHandler;
import main.java.io.openoffice.OpenOfficeFileRenderer;
import main.java.io.xml.PropertiesHandler;
import main.java.ui.MainWindow;
import main.java.ui.RouteParamsWindow;
import main.java.ui.SettingsWindow;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Holds the state of the converter: the files for conversion, the route parameters,
 * the settings and the UI components that the listeners react to.
 */
public class FileConverterModel {

    /**
     * Checked twice: as part of a file name and as the exact name of a sheet.
     */
    private static final String ROUTE_SHEET = "buerger_bus_route";
    /**
     * Chooses the child element of outputPath in the properties file: "mac" on macOS and "windows"
     * on every other system, Linux included.
     */
    private static final String OS = SystemUtils.IS_OS_MAC ? "mac" : "windows";

    /**
     * Stays null until setPropertiesHandler runs, so every getProperty or setProperty before that
     * throws a NullPointerException.
     */
    private PropertiesHandler propertiesHandler;
    /**
     * Kept in the order added; the same file added twice appears twice.
     */
    private List<File> filesForConversion = new ArrayList<>();
    private String routeName;
    private String routeSelectedDays;

    private MainWindow mainWindow;
    private JTextPane fileDropField;
    private JButton openFileButton;
    private JButton settingsButton;
    private JButton resetButton;
    private JButton convertButton;
    private SettingsWindow settingsWindow;
    private RouteParamsWindow routeParamsUIRenderer;
    private JButton routeParamsCancelButton;
    private JButton routeParamsConfirmButton;

    public void setPropertiesHandler(PropertiesHandler propertiesHandler) {
        this.propertiesHandler = propertiesHandler;
    }

    public String getProperty(String key) {
        return propertiesHandler.getProperty(key);
    }

    public String getProperty(String key, String child) {
        return propertiesHandler.getProperty(key, child);
    }

    public void setProperty(String key, String child, String value) throws TransformerException {
        propertiesHandler.setProperty(key, child, value);
    }

    /**
     * Adds the file for conversion and shows its name on a line of its own in the drop field.
     * The first file's name takes the place of the default message.
     */
    public void setFileForConversion(File file) {
        StyledDocument document = fileDropField.getStyledDocument();
        try {
            // Checked before the add below: an empty list means the drop field still shows the
            // default message, which is removed in full. For a.xls then b.XLSX the field ends up
            // as "a.xls\nb.XLSX".
            if (filesForConversion.isEmpty()) {
                document.remove(0, document.getLength());
            } else {
                document.insertString(document.getLength(), "\n", null);
            }
            document.insertString(document.getLength(), file.getName(), null);
        } catch (BadLocationException e) {
            Logger.getLogger("Logger").log(Level.INFO, "Error writing file name to Drag&Drop field.", e);
        }
        // Runs after the catch, so the file is listed for conversion even if its name could not be
        // shown.
        filesForConversion.add(file);
    }

    public List<File> getFilesForConversion() {
        return filesForConversion;
    }

    /**
     * Clears only the list; the drop field text stays as it is.
     */
    public void resetFilesForConversion() {
        filesForConversion.clear();
    }

    public boolean isFileForConversionPresent() {
        return !filesForConversion.isEmpty();
    }

    public boolean isSupportedFile(String filename) {
        // The extension is upper-cased and compared with the enum names: "b.XLSX" and "a.xls"
        // match, "c.txt" gives TXT and fails, and a name with no dot gives an empty extension,
        // which matches nothing.
        return EnumUtils.isValidEnum(InputFileType.class, getExtension(filename));
    }

    public InputFileType getInputFileType(String filename) {
        // valueOf throws IllegalArgumentException for any extension outside the enum, so callers
        // check isSupportedFile first.
        return InputFileType.valueOf(getExtension(filename));
    }

    private String getExtension(String filename) {
        // Locale.ROOT keeps the upper-casing the same under every default locale, so "xls" always
        // becomes "XLS".
        return StringUtils.substringAfterLast(filename, ".").toUpperCase(Locale.ROOT);
    }

    public InputStream openFile(String path) throws IOException {
        // The caller owns the stream and must close it.
        return new FileInputStream(path);
    }

    /**
     * Replaces the text of the field by the given text, in grey like the default message.
     */
    public void setFileDropFieldStyle(JTextPane field, String text) {
        SimpleAttributeSet style = new SimpleAttributeSet();
        StyleConstants.setForeground(style, Color.GRAY);
        // The field is emptied first, so the grey text replaces the old content rather than being
        // put in front of it.
        field.setText("");
        try {
            field.getStyledDocument().insertString(0, text, style);
        } catch (BadLocationException e) {
            Logger.getLogger("Logger").log(Level.INFO, "Error writing style to style document.", e);
        }
    }

    /**
     * @return the CSV file in the output folder, named after the file
     */
    public String getFileLocationAfterConversion(File file) {
        // Only the last extension is cut off: "plan.v2.xlsx" becomes plan.v2.csv in the output
        // folder.
        return getSheetNameAsFileAfterConversion(StringUtils.substringBeforeLast(file.getName(), "."));
    }

    /**
     * @return the CSV file in the output folder, named after the sheet
     */
    public String getSheetNameAsFileAfterConversion(String sheetName) {
        // The output folder is read from the properties on each call, so a folder confirmed in the
        // settings applies to the next conversion.
        return new File(getProperty("outputPath", OS), sheetName + ".csv").getPath();
    }

    /**
     * @return whether a file for conversion gives a route file: its name holds
     * buerger_bus_route, or it has a sheet of that name
     */
    public boolean isRouteFilePresent() throws IOException {
        for (File file : filesForConversion) {
            // A name match returns at once, so that file is never read.
            if (file.getName().contains(ROUTE_SHEET)) {
                return true;
            }
            InputFileType inputFileType = getInputFileType(file.getName());
            // ODS files are copied into a new workbook; XLS files are passed an open stream, and
            // XLSX files get null in its place. Any unsupported file in the list makes
            // getInputFileType throw before this.
            Workbook workbook = (inputFileType == InputFileType.ODS) ? OpenOfficeFileRenderer.readWorkbook(file)
                    : ExcelFileRenderer.checkWorkbook(file, inputFileType, new ExcelWorkbookHandler(),
                            (inputFileType == InputFileType.XLS) ? openFile(file.getAbsolutePath()) : null);
            // The first sheet named exactly like ROUTE_SHEET ends the search; read errors leave as
            // IOException.
            for (Sheet sheet : ExcelFileRenderer.getSheets(workbook)) {
                if (ROUTE_SHEET.equals(sheet.getSheetName())) {
                    return true;
                }
            }
        }
        // Also reached when no files are chosen.
        return false;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getRouteSelectedDays() {
        return routeSelectedDays;
    }

    public void setRouteSelectedDays(String routeSelectedDays) {
        this.routeSelectedDays = routeSelectedDays;
    }

    /**
     * The window and component fields below stay null until their setters run.
     */
    public MainWindow getMainWindow() {
        return mainWindow;
    }

    public void setMainWindow(MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    public JTextPane getFileDropField() {
        return fileDropField;
    }

    public void setFileDropField(JTextPane fileDropField) {
        this.fileDropField = fileDropField;
    }

    public JButton getOpenFileButton() {
        return openFileButton;
    }

    public void setOpenFileButton(JButton openFileButton) {
        this.openFileButton = openFileButton;
    }

    public JButton getSettingsButton() {
        return settingsButton;
    }

    public void setSettingsButton(JButton settingsButton) {
        this.settingsButton = settingsButton;
    }

    public JButton getResetButton() {
        return resetButton;
    }

    public void setResetButton(JButton resetButton) {
        this.resetButton = resetButton;
    }

    public JButton getConvertButton() {
        return convertButton;
    }

    public void setConvertButton(JButton convertButton) {
        this.convertButton = convertButton;
    }

    public SettingsWindow getSettingsWindow() {
        return settingsWindow;
    }

    public void setSettingsWindow(SettingsWindow settingsWindow) {
        this.settingsWindow = settingsWindow;
    }

    public RouteParamsWindow getRouteParamsUIRenderer() {
        return routeParamsUIRenderer;
    }

    public void setRouteParamsUIRenderer(RouteParamsWindow routeParamsUIRenderer) {
        this.routeParamsUIRenderer = routeParamsUIRenderer;
    }

    public JButton getRouteParamsCancelButton() {
        return routeParamsCancelButton;
    }

    public void setRouteParamsCancelButton(JButton routeParamsCancelButton) {
        this.routeParamsCancelButton = routeParamsCancelButton;
    }

    public JButton getRouteParamsConfirmButton() {
        return routeParamsConfirmButton;
    }

    public void setRouteParamsConfirmButton(JButton routeParamsConfirmButton) {
        this.routeParamsConfirmButton = routeParamsConfirmButton;
    }
}
