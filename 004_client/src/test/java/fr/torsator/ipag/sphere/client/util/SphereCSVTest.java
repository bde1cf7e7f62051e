/*
 * Checks that SphereCSV turns a JTable, or a list of row maps, into delimited text with a header
 * row first and CRLF after every line, including the last. Rows follow the order the table shows
 * them, and with the selection flag set only the selected rows are written.
 */
package fr.torsator.ipag.sphere.client.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Export table as...": a table to CSV, Excel CSV and TSV files. */
class SphereCSVTest {

    /**
     * The second name holds a space, and the expected output leaves it unquoted, so a space alone
     * does not cause quoting.
     */
    private final JTable table = new JTable(new Object[][] { { "1", "a.fits" }, { "2", "b c.fits" } }, new Object[] { "id", "name" });

    @Test
    void csvAndTsvOfTheWholeTable() {
        // With the flag false the whole table is written, whatever is selected.
        assertEquals("id,name\r\n1,a.fits\r\n2,b c.fits\r\n", new SphereCSV(table, false).toString());
        assertEquals("id\tname\r\n1\ta.fits\r\n2\tb c.fits\r\n", new SphereCSV(table, false).tsv().toString());
    }

    @Test
    void sortedTableIsExportedInItsShownOrder() {
        table.setAutoCreateRowSorter(true);
        table.getRowSorter().toggleSortOrder(0);
        // The first toggle sorts ascending and the second descending, so row "2" is shown first
        // and must also be exported first.
        table.getRowSorter().toggleSortOrder(0);
        assertEquals("id,name\r\n2,b c.fits\r\n1,a.fits\r\n", new SphereCSV(table, false).toString());
    }

    @Test
    void excelFileDeclaresItsSeparatorAndSelectionOnlyExportsSelectedRows(@TempDir File dir) throws Exception {
        // Only the second row is selected, so with the flag true the file holds the header and
        // that one row.
        table.setRowSelectionInterval(1, 1);
        File out = new File(dir, "export.csv");
        // excel() puts a "sep=," line before the header.
        new SphereCSV(table, true).excel().writeCSV(out);
        assertEquals("sep=,\r\nid,name\r\n2,b c.fits\r\n", Files.readString(out.toPath()));
    }

    @Test
    void compactModeFlattensListsAndMaps() {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ids", Arrays.asList(1, 2));
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("a", 1);
        map.put("b", 2);
        row.put("map", map);
        List<Map<String, Object>> rows = List.of(row);
        // In compact mode a list is joined with commas and a map becomes key:value pairs; both
        // cells are quoted because they contain commas.
        assertEquals("ids,map\r\n\"1,2\",\"a:1,b:2\"\r\n", new SphereCSV(rows).toString());
    }
}
