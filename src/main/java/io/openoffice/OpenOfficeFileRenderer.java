package main.java.io.openoffice;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import main.java.io.excel.ExcelFileRenderer;
import main.java.model.FileConverterModel;
import main.java.model.InputFileType;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

import com.github.miachm.sods.Sheet;
import com.github.miachm.sods.SpreadSheet;

/**
 * Converts OpenDocument spreadsheets (.ods) to CSV by the rules of the ExcelFileRenderer.
 */
public class OpenOfficeFileRenderer {

    /**
     * 86,400,000 milliseconds. The product is computed in int, where it fits, and then widened to
     * double.
     */
    private static final double MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    private ExcelFileRenderer excelFileRenderer = new ExcelFileRenderer();

    /**
     * @return whether the conversion succeeded
     */
    public boolean convertToCSV(FileConverterModel converterModel, File file) throws IOException {
        // ODS files go through the Excel renderer with their own type, so all three formats follow
        // the same CSV rules.
        return excelFileRenderer.convertToCSV(converterModel, file, InputFileType.ODS);
    }

    /**
     * Reads the values of an OpenDocument spreadsheet into a workbook. Time values,
     * such as a departure time, become fractions of a day, as in Excel.
     * 
     * @param odsFile
     * @return the workbook
     * @throws IOException
     */
    public static Workbook readWorkbook(File odsFile) throws IOException {
        // An .xls workbook that lives in memory only. Nothing is written to disk here.
        HSSFWorkbook workbook = new HSSFWorkbook();

        for (Sheet odsSheet : new SpreadSheet(odsFile).getSheets()) {
            org.apache.poi.ss.usermodel.Sheet sheet = workbook.createSheet(odsSheet.getName());
            Object[][] values = odsSheet.getDataRange().getValues();

            for (int i=0; i < values.length; i++) {
                // A row is created for every index of the data, even when all its values are null.
                Row row = sheet.createRow(i);

                for (int j=0; j < values[i].length; j++) {
                    Object value = values[i][j];

                    // Null values get no cell, so that place stays blank in the row.
                    if (value != null) {
                        Cell cell = row.createCell(j);

                        if (value instanceof Number) {
                            cell.setCellValue(((Number) value).doubleValue());
                        } else if (value instanceof Duration) {
                            // Example: 5 h 33 min is 19,980,000 ms, and 19,980,000 / 86,400,000 =
                            // 0.23125. That is the day fraction Excel stores for 05:33.
                            cell.setCellValue(((Duration) value).toMillis() / MILLIS_PER_DAY);
                        } else if (value instanceof Boolean) {
                            cell.setCellValue((Boolean) value);
                        } else {
                            // Any other value is kept as its toString text.
                            cell.setCellValue(value.toString());
                        }
                    }
                }
            }
        }

        return workbook;
    }
}
