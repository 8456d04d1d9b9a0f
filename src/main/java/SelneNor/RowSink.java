/*
 * Receiver of result rows, extending BaseSink: it is given column descriptions and column and row
 * counts, values and text at offsets, named column data, and blocks of raw row bytes.
 */
package SelneNor;

public interface RowSink extends BaseSink {
	void describeColumn(String columnName, String columnType, boolean isNullable, long length, String rowData);

	void setColumnCount(int columnCount);

	void setRowCount(int rowCount);

	void writeValue(int offset, String rowData);

	void writeText(int offset, String rowData);

	void writeColumn(String columnName, int disp, String rowData);

	void writeRows(int index, long position, int rowCount, byte[] rowsData);

}
