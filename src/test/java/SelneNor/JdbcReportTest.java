package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cdata.jdbc.quickbooks.QuickBooksConnection;
import standin.QuickBooksStandIn;

/**
 * Reports through the driver against the QuickBooks stand-in: a report table made by
 * CreateReportSchema and selected from (its script reads the report's cells with the def()
 * formatter), the cells of the report procedure, and attribute formatters called by a script.
 */
class JdbcReportTest {

    private static List<String> rows(ResultSet rs, String... columns) throws SQLException {
        List<String> rows = new ArrayList<String>();
        while (rs.next()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < columns.length; i++)
                sb.append(i > 0 ? "|" : "").append(rs.getString(columns[i]));
            rows.add(sb.toString());
        }
        return rows;
    }

    @Test
    void reportTableAndFormattersFromScripts(@TempDir Path location) throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            QuickBooksConnection connection = (QuickBooksConnection) DriverManager.getConnection(
                    "jdbc:quickbooks:URL=" + qb.getUrl() + ";User=u;Password=p;ConnectOnOpen=false;Location=" + location);
            Statement st = connection.createClassFactory().createStatement(connection);
            st.executeUpdate("INSERT INTO Customers (Name) VALUES ('Abc Corp')");
            st.executeUpdate("INSERT INTO Customers (Name) VALUES ('Zed Ltd')");
            st.executeUpdate("INSERT INTO InvoiceLineItems (CustomerName, ItemName, ItemAmount, Date, ReferenceNumber, Memo)"
                    + " VALUES ('Abc Corp', 'Widget', 20, '2024-01-05', 'N1', 'first')");
            st.executeUpdate("INSERT INTO InvoiceLineItems (CustomerName, ItemName, ItemAmount, Date, ReferenceNumber, Memo)"
                    + " VALUES ('Zed Ltd', 'Widget', 7.5, '2024-02-05', 'N2', 'second')");

            // the report procedure: each cell in its own column_value#N (colID N), the label cell empty
            ResultSet cells = st.executeQuery("EXEC GeneralDetailReport @ReportType = 'GENERALLEDGER'");
            assertEquals("[TitleData||Type|Amount, DataRow||Invoice|20.00, DataRow||Invoice|7.50, TotalRow|TOTAL||27.50]",
                    rows(cells, "rowtype", "column_value#1", "column_value#2", "column_value#7").toString());

            assertTrue(st.executeQuery("EXEC CreateReportSchema @ReportName = 'Ledger', @ReportType = 'GENERALLEDGER'").next());
            String schema = new String(Files.readAllBytes(location.resolve("Ledger.rsd")), StandardCharsets.UTF_8);
            assertTrue(schema.contains("value=\"[ColumnValue7 | def()]\""), schema);
            ResultSet ledger = st.executeQuery("SELECT * FROM Ledger WHERE ReportPeriod = '2024-01-01:2024-01-31'");
            assertEquals("[|Invoice|N1|Abc Corp|first|20.0, TOTAL|||||20.0]",
                    rows(ledger, "Label", "Type", "Num", "Name", "Memo", "Amount").toString());
            // listed from Location beside the embedded scripts (a report is read only: a view)
            assertEquals("[Ledger|VIEW]", rows(st.executeQuery("SELECT TABLE_NAME, TABLE_TYPE FROM sys_tablesviews WHERE TABLE_NAME = 'Ledger'"),
                    "TABLE_NAME", "TABLE_TYPE").toString());

            // procedure scripts declare what their operations read and write: required inputs, CloseConnection's guids, TimeReport's cells
            assertEquals("[CloseConnection|connectionguid|YES, CustomSummaryReport|summarizecolumnsby|NO, CustomSummaryReport|summarizerowsby|NO]",
                    rows(st.executeQuery("SELECT PROCEDURE_NAME, COLUMN_NAME, IS_NULLABLE FROM sys_procedureparameters WHERE PROCEDURE_NAME IN "
                    + "('CloseConnection', 'CustomSummaryReport') AND COLUMN_NAME IN ('connectionguid', 'summarizecolumnsby', 'summarizerowsby') "
                    + "ORDER BY PROCEDURE_NAME, COLUMN_NAME"), "PROCEDURE_NAME", "COLUMN_NAME", "IS_NULLABLE").toString());
            assertEquals("rowtype", st.executeQuery("EXEC TimeReport @ReportType = 'TIMEBYITEM'").getMetaData().getColumnLabel(1));

            // formatters found by name: chained, named by the formatter list (isalphanumeric), and def for a missing attribute
            Files.write(location.resolve("Formatted.rsd"), ("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
                    + "<rsb:info title=\"Formatted\" desc=\"Values made by formatters.\">"
                    + "<attr name=\"ID\" xs:type=\"string\" key=\"true\"/><attr name=\"Padded\" xs:type=\"string\"/>"
                    + "<attr name=\"Kind\" xs:type=\"string\"/><attr name=\"Missing\" xs:type=\"string\"/></rsb:info>"
                    + "<rsb:script method=\"GET\"><rsb:set attr=\"ID\" value=\"1\"/><rsb:set attr=\"word\" value=\"ab\"/>"
                    + "<rsb:set attr=\"Padded\" value=\"[word | center(6, '*') | substring(1, 4)]\"/>"
                    + "<rsb:set attr=\"Kind\" value=\"[word | isalphanumeric('letters', 'other')]\"/>"
                    + "<rsb:set attr=\"Missing\" value=\"[nothing | def('none')]\"/><rsb:push/></rsb:script></rsb:script>")
                    .getBytes(StandardCharsets.UTF_8));
            assertEquals("[1|*ab*|letters|none]", rows(st.executeQuery("SELECT * FROM Formatted"), "ID", "Padded", "Kind", "Missing").toString());
            assertTrue(new AlphanumericFormatter().getName().startsWith("<rsb:info title='[rss:attr | isalphanumeric("));
        } finally {
            qb.stop();
        }
    }
}
