/*
 * Presets digestBits 384 and rateBytes 104, then initializes and ignores any failure. clone copies
 * state into a fresh instance.
 */
package SelneNor;

public class DefaultConfig extends SettingsBase {
	public DefaultConfig() {
		super();
		
        digestBits = 384;
        rateBytes = 104;
		
        try {
			initialize();
		} catch (Exception ex) { }
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		DefaultConfig dc = new DefaultConfig();	
		copyTo(dc);
		return dc;
	}
}
