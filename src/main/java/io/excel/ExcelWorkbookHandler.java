/*
 * Loads workbooks into POI's HSSF model so callers can treat both spreadsheet formats alike.
 * readWorkbook parses a binary XLS stream and closes the stream in every case.
 * readXLSXWorkbookDataOnly opens an XLSX package read-only and copies each cell's value into a new
 * in-memory HSSF workbook, using the cached result in place of a formula. Styles and number
 * formats are not copied.
 */
package main.java.io.excel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelWorkbookHandler {

    public Workbook readWorkbook(InputStream in) throws IOException {

        HSSFWorkbook workbook = null;
        try {
            // If parsing throws, the exception propagates after the finally block closes the
            // stream.
            workbook = new HSSFWorkbook(in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // A failure to close is only logged, and the parsed workbook is still
                    // returned.
                    Logger.getLogger("Logger").log(Level.INFO, "Error reading workbook.", e);
                }
            }
        }
        return workbook;
    }
    
    public HSSFWorkbook readXLSXWorkbookDataOnly(File xlsxFile) throws IOException {
        OPCPackage pkg;
        
        try {
            pkg = OPCPackage.open(xlsxFile, PackageAccess.READ);
        } catch (InvalidFormatException e) {
            // Wrapped so callers handle a single checked exception type.
            throw new IOException(e);
        }
        
        XSSFWorkbook xssfWorkbook = new XSSFWorkbook(pkg);
        HSSFWorkbook hssfWorkbook = new HSSFWorkbook();

        for (int sheet=0; sheet < xssfWorkbook.getNumberOfSheets(); sheet++) {
            XSSFSheet xssfSheet = xssfWorkbook.getSheetAt(sheet);
            HSSFSheet hssfSheet = hssfWorkbook.createSheet(xssfSheet.getSheetName());

            for (Row row : xssfSheet) {
                // Row and column indexes are kept, so the four-row skip and column checks later
                // line up with the source sheet.
                Row newRow = hssfSheet.createRow(row.getRowNum());

                for (Cell cell : row) {
                    Cell newCell = newRow.createCell(cell.getColumnIndex());

                    // A blank source cell matches no case, so its copy is created with no value
                    // and stays blank.
                    switch(cell.getCellType() == Cell.CELL_TYPE_FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType()) {
                        case Cell.CELL_TYPE_NUMERIC:
                            newCell.setCellValue(cell.getNumericCellValue());
                            break;
                        case Cell.CELL_TYPE_STRING:
                            newCell.setCellValue(cell.getStringCellValue());
                            break;
                        case Cell.CELL_TYPE_BOOLEAN:
                            newCell.setCellValue(cell.getBooleanCellValue());
                            break;
                        case Cell.CELL_TYPE_ERROR:
                            newCell.setCellErrorValue(cell.getErrorCellValue());
                            break;
                    }
                }
            }
        }

        // Closing the read-only source after the copy is done releases the file; the HSSF copy
        // does not depend on it.
        xssfWorkbook.close();

        return hssfWorkbook;
    }
}
