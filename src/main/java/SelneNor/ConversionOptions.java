package SelneNor;

/**
 * How text is read when a value is converted: the date formats (.NET style, e.g. "MM/dd/yyyy")
 * tried before the known ones.
 */
public class ConversionOptions {

	public String[] dateFormats;

	public ConversionOptions(String... dateFormats) {
		this.dateFormats = dateFormats == null ? new String[0] : dateFormats;
	}
}
