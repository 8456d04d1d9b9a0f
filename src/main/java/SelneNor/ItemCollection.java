/*
 * Field that hands every constructor argument to BaseField and stores each added entry wrapped in
 * a StringValue.
 */
package SelneNor;

class ItemCollection extends BaseField {
	ItemCollection(Object value, String name, String type, String defaultValue,String description, int strictLength, int dbType, int index) {
		super(value, name, type, defaultValue, description, strictLength, dbType, index);
	}

    @Override
    public void addEntry(String entry) {
        this.entries.add(new StringValue(entry));
    }
    
}
