/*
 * Drives whole conversions through the main window and checks the CSV files written to the test
 * folder and the notices shown. The workbooks are built in code: XLS and XLSX through POI, ODS
 * through the sods library. The tests cover per-file and per-sheet output, the checks before
 * conversion, the route window that a route file opens, and the station checks that abort a
 * conversion. Expected texts are the German ones, the language in force at the start.
 */
package main.java.io.excel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Future;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import main.java.ui.RouteParamsWindow;
import main.java.ui.SwingTestSupport;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import com.github.miachm.sods.Sheet;
import com.github.miachm.sods.SpreadSheet;

public class ConversionTest extends SwingTestSupport {

    /**
     * The conversionSucceeded text in German.
     */
    private static final String SUCCESS = "Die Konvertierung war erfolgreich.";

    @Test
    public void convertsXlsAndXlsxToOneCsvPerFileOrPerSheet() throws Exception {
        HSSFWorkbook xls = new HSSFWorkbook();
        addSheet(xls, "Tabelle1", new Object[] { "Markt", 0, 1, 2.5, 12.345678, 0.23125 }, new Object[] { "leer" },
                new Object[] { "Bahnhof", null, 3 });
        // Removes the "leer" row, so the CSV has no line for it.
        xls.getSheetAt(0).removeRow(xls.getSheetAt(0).getRow(5));
        // C7 is the third column of row index 6, the 3 of the Bahnhof row, so the formula gives 6
        // and the line reads "Bahnhof;;3;6".
        xls.getSheetAt(0).getRow(6).createCell(3).setCellFormula("C7*2");
        HSSFWorkbook empty = new HSSFWorkbook();
        empty.createSheet("leer");
        XSSFWorkbook xlsx = new XSSFWorkbook();
        addSheet(xlsx, "Linie", new Object[] { "Markt", "08.15" });
        addSheet(xlsx, "Zonen", new Object[] { "Zone A", 2 });
        // B5 is the second column of row index 4 on Zonen, the 2, so the cell gives 3 and Linie's
        // line ends in ";3".
        xlsx.getSheetAt(0).getRow(4).createCell(2).setCellFormula("Zonen!B5+1");
        // Formulas are evaluated before writing, so the saved files carry cached results.
        xls.getCreationHelper().createFormulaEvaluator().evaluateAll();
        xlsx.getCreationHelper().createFormulaEvaluator().evaluateAll();
        File plan = write(xlsx, "plan.xlsx");
        // Kept to prove further down that the conversion leaves the source file unchanged.
        byte[] planBytes = Files.readAllBytes(plan.toPath());
        startMainWindow(folder.getPath());
        dropFiles(write(xls, "haltestellen.xls"), write(empty, "leer.xls"), plan);
        Future<String> notice = answerNotice(JOptionPane.OK_OPTION);

        click(mainWindow, "Konvertieren");

        assertEquals(SUCCESS, get(notice));
        // The one-sheet XLS gives one CSV named after the file. 12.345678 is cut to four decimals
        // as 12.3457, and 0.23125 of a day becomes 05:33 (0.23125 × 24 = 5.55 h = 5 h 33 min). The
        // null cell is left empty.
        assertEquals("Markt;0;1;2.5;12.3457;05:33\r\nBahnhof;;3;6\r\n", csv("haltestellen"));
        // A workbook whose only sheet is empty gives no CSV at all.
        assertFalse(csvExists("leer"));
        // The two-sheet XLSX gives one CSV per sheet, each named after its sheet. "08.15" in an
        // ordinary sheet stays as written.
        assertEquals("Markt;08.15;3\r\n", csv("Linie"));
        assertArrayEquals(planBytes, Files.readAllBytes(plan.toPath()));
        assertEquals("Zone A;2\r\n", csv("Zonen"));
        // After a successful run the drop field shows the default message again.
        assertEquals("Dateien hierher ziehen oder mit \u00d6ffnen w\u00e4hlen", dropFieldText());
    }

    @Test
    public void conversionChecksGiveTheirNotices() throws Exception {
        File broken = new File(folder, "kaputt.xlsx");
        Files.write(broken.toPath(), "kein Excel".getBytes());
        // An empty output path is refused before any file is read.
        startMainWindow("");
        dropFiles(broken);
        Future<String> notice = answerNotice(JOptionPane.OK_OPTION);
        click(mainWindow, "Konvertieren");
        assertEquals("Bitte zuerst in den Einstellungen einen Speicherort w\u00e4hlen.", get(notice));

        onEdt(() -> {
            mainWindow.dispose();
            return null;
        });
        // With an output path but no file dropped, the noSourceFiles notice follows.
        startMainWindow(folder.getPath());
        notice = answerNotice(JOptionPane.OK_OPTION);
        click(mainWindow, "Konvertieren");
        assertEquals("Es sind keine Dateien zum Konvertieren gew\u00e4hlt.", get(notice));

        dropFiles(broken);
        notice = answerNotice(JOptionPane.OK_OPTION);
        click(mainWindow, "Konvertieren");
        // The file holds plain text, not a workbook, so reading it fails and the readWriteError
        // text is shown with the error message after its prefix.
        assertTrue(get(notice).startsWith("Fehler beim Lesen oder Schreiben: "));
        assertFalse(csvExists("kaputt"));
    }

    @Test
    public void convertsOdsAndAsksForTheRouteOfAnOdsRouteFile() throws Exception {
        SpreadSheet ods = new SpreadSheet();
        ods.appendSheet(odsSheet("buerger_bus_route", new Object[] { "Linie 2" },
                new Object[] { "Markt", Duration.ofMinutes(5 * 60 + 33), "06.10" }));
        ods.appendSheet(odsSheet("Haltestellen", new Object[] { "Markt", 2.5, 1.0 }));
        File file = new File(folder, "fahrplan.ods");
        ods.save(file);
        startMainWindow(folder.getPath());
        dropFiles(file);
        click(mainWindow, "Konvertieren");
        // The notice is awaited after the click, since the click first opens the route window and
        // the notice comes only after confirmRoute.
        Future<String> notice = answerNotice(JOptionPane.OK_OPTION);

        confirmRoute("Linie 2", "Sonntag");

        assertEquals(SUCCESS, get(notice));
        // "06.10" in the route sheet comes out as 06:10. The CSV holds no "Kopf" rows, which shows
        // that the four header rows that odsSheet writes are left out.
        assertEquals("===;Linie 2;6;;===\r\nLinie 2\r\nMarkt;05:33;06:10\r\n", csv("buerger_bus_route"));
        // The second sheet is written by the ordinary rules; 1.0 comes out as 1.
        assertEquals("Markt;2.5;1\r\n", csv("Haltestellen"));
    }

    @Test
    public void routeFileAsksForNameAndDaysBeforeConverting() throws Exception {
        File file = write(network("Markt", "Markt", "Bahnhof"), "fahrplan.xlsx");
        startMainWindow(folder.getPath());
        dropFiles(file);

        click(mainWindow, "Konvertieren");
        Future<String> notice = answerNotice(JOptionPane.OK_OPTION);
        confirmRoute("Linie 1");
        // A name with no day selected is refused with the noRouteNameOrDays text.
        assertEquals("Bitte einen Namen und mindestens einen Tag w\u00e4hlen.", get(notice));
        notice = answerNotice(JOptionPane.OK_OPTION);
        // A day with an empty name is refused the same way.
        confirmRoute("", "Montag");
        assertEquals("Bitte einen Namen und mindestens einen Tag w\u00e4hlen.", get(notice));
        click(showingWindow(RouteParamsWindow.class), "Abbrechen");
        assertNull(showingWindow(RouteParamsWindow.class));
        // Cancelling the route window writes no CSV.
        assertEquals(0, folder.list((dir, name) -> name.endsWith(".csv")).length);

        click(mainWindow, "Konvertieren");
        notice = answerNotice(JOptionPane.OK_OPTION);
        confirmRoute("Linie 1", "Montag", "Freitag");
        assertEquals(SUCCESS, get(notice));
        // "05-40" with a dash is written as 05:40, and the route name leads the header line and
        // its own line.
        assertEquals("===;Linie 1;04;;===\r\nLinie 1\r\nMarkt;05:33;06:10\r\nBahnhof;05:40\r\n", csv("buerger_bus_route"));
        assertEquals("Markt\r\nBahnhof\r\n", csv("buerger_bus_haltestellen"));
        assertEquals("Markt\r\n", csv("buerger_bus_zone_haltestelle"));
    }

    @Test
    public void stationCheckListsMissingStationsAndAborts() throws Exception {
        File zoneFile = write(network("Kirche", "Markt", "Bahnhof"), "zonen.xlsx");
        File routeFile = write(network("Markt", "Rathaus", "Bahnhof"), "route.xlsx");
        startMainWindow(folder.getPath());

        for (File file : Arrays.asList(zoneFile, routeFile)) {
            dropFiles(file);
            click(mainWindow, "Konvertieren");
            Future<String> missing = answerNotice(JOptionPane.OK_OPTION);
            Future<String> aborted = answerNotice(JOptionPane.OK_OPTION);
            confirmRoute("Linie 1", "Montag");
            // Kirche is a zone station missing from the stations sheet; Rathaus is a route stop
            // missing from it. Each missing station is listed on its own line under the heading
            // text.
            assertEquals(file == zoneFile ? "Diese Zonenhaltestellen fehlen in den Haltestellen:\nKirche"
                    : "Diese Haltestellen der Route fehlen in den Haltestellen:\nRathaus", get(missing));
            // A failed station check is followed by the conversionAborted notice naming the file.
            assertEquals("Die Konvertierung von " + file.getName() + " wurde abgebrochen.", get(aborted));
        }
        // Neither file gave any CSV, so an aborted conversion writes nothing.
        assertEquals(0, folder.list((dir, name) -> name.endsWith(".csv")).length);
    }

    /**
     * @return a workbook whose stations sheet holds Markt and Bahnhof, whose zone stations sheet
     * holds the zone station, and whose route goes through the two route stations
     */
    private static XSSFWorkbook network(String zoneStation, String firstStop, String secondStop) {
        // With "Markt", "Markt", "Bahnhof" every station is known; any other name in a parameter
        // is missing from the stations sheet.
        XSSFWorkbook workbook = new XSSFWorkbook();
        addSheet(workbook, "buerger_bus_haltestellen", new Object[] { "Markt" }, new Object[] { "Bahnhof" });
        addSheet(workbook, "buerger_bus_route", new Object[] { "Linie 1" },
                new Object[] { firstStop, 0.23125, "06.10" }, new Object[] { secondStop, "05-40" });
        addSheet(workbook, "buerger_bus_zone_haltestelle", new Object[] { zoneStation });
        return workbook;
    }

    private static Sheet odsSheet(String name, Object[]... rows) {
        // Four header rows are put in front of the data rows; the three columns mean each data row
        // may hold at most three values.
        Sheet sheet = new Sheet(name, 4 + rows.length, 3);
        for (int i = 0; i < 4 + rows.length; i++) {
            // Rows 0 to 3 get "Kopf 0" to "Kopf 3" in their first cell; data row k goes to row
            // index 4 + k.
            Object[] values = (i < 4) ? new Object[] { "Kopf " + i } : rows[i - 4];
            for (int j = 0; j < values.length; j++) {
                sheet.getRange(i, j).setValue(values[j]);
            }
        }
        return sheet;
    }

    private void confirmRoute(String name, String... days) throws Exception {
        RouteParamsWindow window = showingWindow(RouteParamsWindow.class);
        onEdt(() -> {
            // The name is typed on the event thread; an empty name leaves the field empty.
            find(window, JTextField.class).setText(name);
            return null;
        });
        for (String day : days) {
            // Each day button is clicked by its label; no days means none is selected.
            click(window, day);
        }
        click(window, "Best\u00e4tigen");
    }
}
