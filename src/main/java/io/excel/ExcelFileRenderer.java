/*
 * Writes each sheet of a workbook as a semicolon-separated CSV file, dropping the first four rows
 * of every sheet and producing no file for a sheet with four or fewer physical rows. convertToCSV
 * first stores the model and notifier in fields and reads the workbook. When the stations, route
 * and zone-stations sheets all hold data, it checks that every station named in the zone-stations
 * and route sheets also appears in the stations sheet. On a mismatch it notifies the user and
 * writes no file. Otherwise processSheetRows sends each row through processRow, processCell and
 * the writeValue methods, which turn cell values into CSV fields.
 */
package main.java.io.excel;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import main.java.io.openoffice.OpenOfficeFileRenderer;
import main.java.model.FileConverterModel;
import main.java.model.InputFileType;
import main.java.ui.AppNotifications;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.joda.time.DateTime;

public class ExcelFileRenderer {

    /**
     * These names must match sheet names exactly in isSyncPossible, but ROUTE_SHEET is matched as
     * a substring of the output file name when writing.
     */
    private static final String ROUTE_SHEET = "buerger_bus_route";
    private static final String STATIONS_SHEET = "buerger_bus_haltestellen";
    private static final String ZONE_STATIONS_SHEET = "buerger_bus_zone_haltestelle";

    private ExcelWorkbookHandler excelWorkbookHandler = new ExcelWorkbookHandler();
    
    /**
     * Keeps at most four decimals and drops trailing zeros, e.g. 7.0 gives "7" and 3.141592 gives
     * "3.1416".
     */
    private NumberFormat numberFormat = new DecimalFormat("#.####");
    /**
     * True only while a route sheet is being written; writeStringValueToLine reads it to reformat
     * departure times.
     */
    private boolean isTimeFormatCheckNeeded = false;

    private AppNotifications appNotifications;
    private FileConverterModel converterModel;

    /**
     * Set by isSyncPossible and read by the sync methods, so they hold valid sheets only after
     * isSyncPossible returned true for this workbook.
     */
    private Sheet stationsSheetForSync, routeSheetForSync, zoneStationsSheetForSync;

    public boolean convertToCSV(FileConverterModel converterModel, File file, 
            InputFileType inputFileType) throws IOException {
        this.converterModel = converterModel;
        appNotifications = new AppNotifications(converterModel);

        List<Sheet> inputSheets = getSheets(getWorkbook(file, inputFileType));
        
        // If any of the three sheets is absent or empty, no cross-check is done and all sheets are
        // converted as they are.
        if(isSyncPossible(inputSheets) && !isStationsSynchronized()) {
            return false;
        }
        
        processSheetRows(file, inputSheets);
        
        return true;
    }

    private void processSheetRows(File file, List<Sheet> inputSheets) throws IOException {
        for (int i=0; i < inputSheets.size(); i++) {

            Sheet inputSheet = inputSheets.get(i);
            
            // The name depends on how many sheets in the whole workbook have data, so it is
            // computed per sheet against the full list.
            String fileNameAfterConversion = getFileNameAfterConversion(converterModel, file, inputSheet, inputSheets);

            if (inputSheet.getPhysicalNumberOfRows() > 4) {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                        new FileOutputStream(fileNameAfterConversion), "UTF8");
                // Fields are separated by ';', are never quoted, and each line ends with CRLF.
                CSVWriter writer = new CSVWriter(outputStreamWriter, ';', CSVWriter.NO_QUOTE_CHARACTER, "\r\n");

                // The check uses the output file name, not the sheet name, so whether a route
                // header is written depends on the name the model builds.
                if(fileNameAfterConversion.contains(ROUTE_SHEET)) {
                    writer.writeNext(generateRouteFileHeader());
                    isTimeFormatCheckNeeded = true;
                }

                // Rows 0 to 3 are skipped; getLastRowNum is the last index, so the bound is
                // inclusive.
                for (int j=4; j <= inputSheet.getLastRowNum(); j++) {
                    if (inputSheet.getRow(j) != null) {
                        processRow(inputSheet, writer, j);
                    }
                }

                // Reset after each sheet so the time rewriting does not carry over to the next
                // sheet.
                isTimeFormatCheckNeeded = false;
                writer.close();
            }
        }
    }

    /**
     * @param inputSheets
     * @return whether the stations sheet, the route sheet and the zone stations sheet
     * are all present and not empty, so that they can be checked against each other
     */
    private boolean isSyncPossible(List<Sheet> inputSheets) {
        boolean isStationsSheetPresent = false;
        boolean isRouteSheetPresent = false;
        boolean isZoneStationsSheetPresent = false;
        
        for (Sheet sheet : inputSheets) {

            // Stops scanning once all three sheets are found.
            if (isStationsSheetPresent && isRouteSheetPresent && isZoneStationsSheetPresent) {
                break;
            }

            String sheetName = sheet.getSheetName();
            // Uses the same more-than-four-rows rule as the writer, so a sheet that would produce
            // no CSV file cannot take part in the check.
            boolean isSheetNotEmpty = sheet.getPhysicalNumberOfRows() > 4;

            if (STATIONS_SHEET.equals(sheetName) && isSheetNotEmpty) {
                isStationsSheetPresent = true;
                stationsSheetForSync = sheet;
            }

            if (ROUTE_SHEET.equals(sheetName) && isSheetNotEmpty) {
                isRouteSheetPresent = true;
                routeSheetForSync = sheet;
            }

            if (ZONE_STATIONS_SHEET.equals(sheetName) && isSheetNotEmpty) {
                isZoneStationsSheetPresent = true;
                zoneStationsSheetForSync = sheet;
            }
        }

        return isStationsSheetPresent && isRouteSheetPresent && isZoneStationsSheetPresent;
    }
    
    /**
     * Checks the zone stations sheet and the route sheet against the stations sheet.
     * Notifies the user about stations missing from the stations sheet.
     * 
     * @return whether all zone stations and route stations are listed in the stations sheet
     */
    private boolean isStationsSynchronized() {
        // Index 0 holds every station name and index 1 the zone stations that are missing from the
        // stations sheet.
        List<Set<String>> stationsAndUnsyncedStations = syncStationsAndZoneStationsSheets();

        Set<String> unsyncedStations = stationsAndUnsyncedStations.get(1);
        
        // The route check runs only after the zone check passes, so the user gets at most one of
        // the two notices.
        if (unsyncedStations.isEmpty()) {
            Set<String> stations = stationsAndUnsyncedStations.get(0);
            
            Set<String> routeStations = syncRouteAndStationsSheets(stations);
            
            if (!routeStations.isEmpty()) {
                appNotifications.notifyUnsyncedRouteAndStations(routeStations);
                return false;
            }

        } else {
            appNotifications.notifyUnsyncedStations(unsyncedStations.toArray());
            return false;
        }

        return true;
    }

    private Set<String> syncRouteAndStationsSheets(Set<String> stations) {
        Set<String> routeStations = new HashSet<>();

        // Skips the same four leading rows as the writer; null rows and blank first cells are
        // ignored.
        for (int i=4; i <= routeSheetForSync.getLastRowNum(); i++) {
            Cell cell = (routeSheetForSync.getRow(i) == null) ? null : routeSheetForSync.getRow(i).getCell(0);
            
            if (cell != null && cell.getCellType() != Cell.CELL_TYPE_BLANK) {
                // A row whose only cell is in column 0 counts as a route name and is not checked
                // as a station.
                if (!isRouteName(routeSheetForSync.getRow(i))) {
                    routeStations.add(cell.getStringCellValue());
                }
            }
        }

        // Leaves only route stations that are absent from the stations sheet, e.g. route {A, B, C}
        // minus stations {A, C} leaves {B}.
        routeStations.removeAll(stations);

        return routeStations;
    }

    private boolean isRouteName(Row row) {
        return row.getLastCellNum() == 1;
    }

    private List<Set<String>> syncStationsAndZoneStationsSheets() {
        Set<String> stations = new HashSet<>();
        Set<String> zoneStations = new HashSet<>();
        
        List<Set<String>> stationsAndUnsyncedStations = new ArrayList<Set<String>>();
        
        int i;
        
        // Only column 0 of each row is read, as text.
        for (i=4; i <= stationsSheetForSync.getLastRowNum(); i++) {
            Cell cell = (stationsSheetForSync.getRow(i) == null) ? null : stationsSheetForSync.getRow(i).getCell(0);
            
            if (cell != null && cell.getCellType() != Cell.CELL_TYPE_BLANK) {
                stations.add(cell.getStringCellValue());
            }
        }

        for (i=4; i <= zoneStationsSheetForSync.getLastRowNum(); i++) {
            Cell cell = (zoneStationsSheetForSync.getRow(i) == null) ? null : zoneStationsSheetForSync.getRow(i).getCell(0);

            if (cell != null && cell.getCellType() != Cell.CELL_TYPE_BLANK) {
                zoneStations.add(cell.getStringCellValue());
            }
        }

        zoneStations.removeAll(stations);  //Stations not synchronized would be now left in zoneStations
        
        // Callers read the result by position, so this order must stay: stations first, unsynced
        // zone stations second.
        stationsAndUnsyncedStations.add(stations);
        stationsAndUnsyncedStations.add(zoneStations);
        
        return stationsAndUnsyncedStations;
    }

    /**
     * Generates the header for route files.
     * 
     * @return the header
     */
    private String[] generateRouteFileHeader() {
        List<String> routeFileHeader = new ArrayList<>();

        // With the writer's ';' separator this line reads "===;name;days;;===".
        routeFileHeader.add("===");
        routeFileHeader.add(converterModel.getRouteName());
        routeFileHeader.add(converterModel.getRouteSelectedDays());
        routeFileHeader.add("");  //Header line has five fields
        routeFileHeader.add("===");
        
        return routeFileHeader.toArray(new String[0]);
    }

    private void processRow(Sheet inputSheet, CSVWriter writer, int j) {
        List<String> line = new ArrayList<>();

        // getLastCellNum is one past the last cell index and is -1 for a row with no cells, so
        // such a row gives no fields.
        for (int k=0; k < inputSheet.getRow(j).getLastCellNum(); k++) {
         
            Cell cell = inputSheet.getRow(j).getCell(k);
            
            if (cell != null) {
                int type = cell.getCellType();
                
                // A blank cell ends the line when it sits in column 0 or when column 0 is missing;
                // elsewhere it becomes an empty field.
                if(type == Cell.CELL_TYPE_BLANK && 
                        (inputSheet.getRow(j).getCell(0) == null || cell.getColumnIndex() == 0)) {
                    break;
                }

                processCell(line, cell, type);
            } else if (inputSheet.getRow(j).getCell(0) != null) {  //A missing cell between filled cells stays an empty field
                line.add("");
            }
        }
        
        // A row that yields no fields produces no CSV line, so blank rows are not written out.
        if (!line.isEmpty()) {
            writer.writeNext(line.toArray(new String[0]));  
        }
    }
  
    private void processCell(List<String> line, Cell cell, int type) {
        switch (type) {
            case Cell.CELL_TYPE_NUMERIC:
                writeValueToLine(cell, cell.getNumericCellValue(), line);
                break;
            case Cell.CELL_TYPE_STRING:
                writeValueToLine(cell, cell.getStringCellValue(), line);
                break;
            case Cell.CELL_TYPE_FORMULA:
                // Recurses once with the cached result type, so a formula is written as its last
                // computed value.
                processCell(line, cell, cell.getCachedFormulaResultType());
                break;
            case Cell.CELL_TYPE_BLANK:
                writeValueToLine(cell, "", line);
                break;
            case Cell.CELL_TYPE_BOOLEAN:
                writeValueToLine(cell, cell.getBooleanCellValue(), line);
                break;
            case Cell.CELL_TYPE_ERROR:
                writeValueToLine(cell, cell.getErrorCellValue(), line);
                break;
        }
    }

    /**
     * @param file
     * @return CSV File name
     */
    private String getFileNameAfterConversion(FileConverterModel converterModel, File file, Sheet inputSheet, List<Sheet> inputSheets) {
        int notEmptySheetsCount = getNotEmptySheetsCount(inputSheets);
        String fileNameAfterConversion;
        
        // One sheet with data is written to the file-based name; several are each named after
        // their sheet. With no such sheet, no file is written.
        if (notEmptySheetsCount == 1) {  //Only one not empty sheet in Excel document
            fileNameAfterConversion = converterModel.getFileLocationAfterConversion(file);
        } else {  //Multiple sheets in Excel document
            fileNameAfterConversion = converterModel.getSheetNameAsFileAfterConversion(inputSheet.getSheetName());
        }
        
        return fileNameAfterConversion;
    }
    
    /**
     * This is needed to decide whether we need to use the sheet name in the CSV file name or not.
     * @param allSheets
     * @return number of not empty sheets inside Excel document
     */
    private int getNotEmptySheetsCount(List<Sheet> allSheets) {
        int notEmptySheetsCount = 0;

        for (Sheet sheet : allSheets) {
            if (sheet.getPhysicalNumberOfRows() > 4) {
                notEmptySheetsCount++;
            }
        }

        return notEmptySheetsCount;
    }

    public void writeValueToLine(Cell cell, Object cellValue, List<String> line) {
        // Only numeric cells arrive as Double; booleans become "true" or "false" and error codes
        // their byte value as text.
        if (cellValue instanceof Double) {
            writeDoubleValueToLine(cell, cellValue, line);
        } else {
            writeStringValueToLine(cell, cellValue.toString(), line);
        }
    }

    /**
     * Values strictly between 0 and 1 are written as times (HH:mm), 0 and 1 as integers,
     * all other values as decimal numbers.
     * 
     * @param cell - current Cell
     * @param cellValue - numeric value of the cell
     * @param line
     */
    private void writeDoubleValueToLine(Cell cell, Object cellValue, List<String> line) {
        Double doubleCellValue = (Double) cellValue;

        if(doubleCellValue != 0 && doubleCellValue != 1) {
            if(doubleCellValue > 0 && doubleCellValue < 1) {
                // The fraction is read as a time of day, e.g. 0.25 is a quarter of a day, 06:00;
                // seconds are dropped.
                Date date = cell.getDateCellValue();
                DateTime dateTime = new DateTime(date);
                String hourOfDay = String.valueOf(dateTime.getHourOfDay());
                String minuteOfHour = String.valueOf(dateTime.getMinuteOfHour());

                // Pads to two digits, e.g. hour 5 and minute 3 give "05:03".
                if(hourOfDay.length() == 1) {
                    hourOfDay = "0" + hourOfDay;
                }
                if(minuteOfHour.length() == 1) {
                    minuteOfHour = "0" + minuteOfHour;
                }

                line.add(hourOfDay + ":" + minuteOfHour);
            } else {
                // Values of 1 or more, or 0 or less, are written as plain numbers, e.g. 12.0 as
                // "12" and -0.5 as "-0.5".
                line.add(numberFormat.format(doubleCellValue));
            }
        } else {
            // 0.0 and 1.0 are written as "0" and "1" rather than as times.
            line.add(String.valueOf(doubleCellValue.intValue()));
        }
    }

    private void writeStringValueToLine(Cell cell, String stringCellValue, List<String> line) {
        // Column 0 is left unchanged even in route sheets; only the later columns are rewritten.
        if(isTimeFormatCheckNeeded && cell.getColumnIndex() > 0) {
            //Replaces every non-word character with ":" to have departure time in the right format, e.g. 05:33
            String fixedDepartureTime = stringCellValue.replaceAll("[^\\w]", ":");

            line.add(fixedDepartureTime);
        } else {
            line.add(stringCellValue);
        }
    }

    /**
     * @param file
     * @param inputFileType
     * @return the workbook read from the file
     * @throws IOException
     */
    private Workbook getWorkbook(File file, InputFileType inputFileType) throws IOException {
        if (inputFileType == InputFileType.XLS) {
            // XLS is read from a stream opened by the model, and readWorkbook closes that stream.
            return excelWorkbookHandler.readWorkbook(converterModel.openFile(file.getAbsolutePath()));
        } else if (inputFileType == InputFileType.ODS) {
            return OpenOfficeFileRenderer.readWorkbook(file);
        } else {  //XLSX
            // Every type other than XLS and ODS is read as XLSX.
            return excelWorkbookHandler.readXLSXWorkbookDataOnly(file);
        }
    }

    /**
     * Reads the workbook from the given stream (XLS) or from the file (XLSX).
     * 
     * @param file - File for conversion
     * @param inputFileType - XLS or XLSX
     * @param excelWorkbookHandler 
     * @param stream - stream of the XLS file
     * @return the workbook
     * @throws IOException 
     */
    public static Workbook checkWorkbook(File file, InputFileType inputFileType,
            ExcelWorkbookHandler excelWorkbookHandler, InputStream stream) throws IOException {
        // Stateless; the stream is used only for XLS, and any other type is read from the file as
        // XLSX.
        if (inputFileType == InputFileType.XLS) {
            return excelWorkbookHandler.readWorkbook(stream);
        } else {  //XLSX
            return excelWorkbookHandler.readXLSXWorkbookDataOnly(file);
        }
    }

    /**
     * @param workbook - Excel workbook
     * @return all sheets of the Excel document as a list
     */
    public static List<Sheet> getSheets(Workbook workbook) {
        List<Sheet> sheets = new ArrayList<>();

        // Keeps workbook order, so CSV files are written in sheet order.
        for (int i=0; i < workbook.getNumberOfSheets(); i++) {
            sheets.add(workbook.getSheetAt(i));
        }

        return sheets;
    }

}
