package SelneNor;

public class DefaultConfig extends ParserConfig {
	public DefaultConfig() {
		super();
		
        parserOptions = 384;
        emulationMode = 104;
		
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
