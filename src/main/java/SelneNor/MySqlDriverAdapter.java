package SelneNor;

import java.sql.Connection;
import java.sql.SQLException;

class MySqlDriverAdapter extends DriverAdapter {

	@Override
	protected DatabaseDialect createDriverInstance() {
		return new MySqlDriverAdapter();
	}

	@Override
	public Connection connect(String sURL) throws SQLException {
		return super.connect(sURL);
	}

	public static final String DRIVER_CLASS_NAME = "cdata.jdbc.mysql.MySQLDriver";

	@Override
	public String getDriverClassName() {
		return DRIVER_CLASS_NAME;
	}

	public String appendLicenseKey(String sURL) {
		if (sURL.toLowerCase().contains("rtk"))
			return sURL;
		String licenseKey = buildLicenseKey();
		return (sURL + (sURL.endsWith(";") ? licenseKey : ";" + licenseKey + ""));
	}

	@Override
	public String buildLicenseKey() {
		int idx = 0;
		byte[] b = new byte[4];
		b[idx++] = 82;
		b[idx++] = 84;
		b[idx++] = 75;
		b[idx++] = 61;

		return StringUtils2.bytesToString(b)
				+ "444D52425641535552425641454E5450334D464532333139"
				+ "00000000000000000000000000000000"
				+ "523133575856443900004D37365239415853554256330000";
	}
}
