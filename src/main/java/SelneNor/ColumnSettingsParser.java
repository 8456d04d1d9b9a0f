package SelneNor;

/**
 * Reads a SQL Server collation for COLLATIONNAME: either its name, or its 5-byte TDS form written as
 * binary (0x0904D00034: the locale id and comparison flags, then the SQL sort id), which gives the
 * collation's name (Latin1_General_CI_AS, SQL_Latin1_General_CP1_CI_AS, ...).
 */
public class ColumnSettingsParser {

	private final String value;

	private ColumnSettingsParser(String value) {
		this.value = value;
	}

	/** The collation's name. */
	public String getValue() {
		return value;
	}

	/** The collation given; null where the text is empty or its locale or sort id is not a known one. */
	public static ColumnSettingsParser parse(String text) {
		if (text == null || text.trim().length() == 0)
			return null;
		String s = text.trim();
		if (!s.regionMatches(true, 0, "0x", 0, 2))
			return new ColumnSettingsParser(s);
		if (s.length() != 12)
			return null;
		byte[] b = new byte[5];
		try {
			for (int i = 0; i < 5; i++)
				b[i] = (byte) Integer.parseInt(s.substring(2 + 2 * i, 4 + 2 * i), 16);
		} catch (NumberFormatException e) {
			return null;
		}
		int info = (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
		int lcid = info & 0xFFFFF;
		int sortId = b[4] & 0xFF;
		if (sortId != 0) {
			switch (sortId) {
			case 51: return new ColumnSettingsParser("SQL_Latin1_General_CP1_CS_AS");
			case 52: return new ColumnSettingsParser("SQL_Latin1_General_CP1_CI_AS");
			case 54: return new ColumnSettingsParser("SQL_Latin1_General_CP1_CI_AI");
			default: return null;
			}
		}
		if (lcid != 0x409)
			return null;
		StringBuilder name = new StringBuilder("Latin1_General");
		if ((info & 0x2000000) != 0)
			name.append("_BIN2");
		else if ((info & 0x1000000) != 0)
			name.append("_BIN");
		else {
			name.append((info & 0x100000) != 0 ? "_CI" : "_CS");
			name.append((info & 0x200000) != 0 ? "_AI" : "_AS");
			if ((info & 0x400000) == 0)
				name.append("_KS");
			if ((info & 0x800000) == 0)
				name.append("_WS");
		}
		return new ColumnSettingsParser(name.toString());
	}
}
