package SelneNor;

/**
 * Returns the root directory for the specified path string.
 */
public class PathRootFunction extends AttributeFormatter2 implements XmlRequestResolver{
	
	@Override
	public String getName(){
		// The title is built from the class's short name, so renaming the class changes the
		// documented formatter name.
		return "<rsb:info title='[rss:attr | "+StringUtils2.getShortName(this)+"()]' " +
				"desc='Returns the root directory for the specified path string.'>" +
				"<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />" +
				
				"<output desc='The root directory path.'/>" +
				"</rsb:info>";
	}

	/**
	 * Returns the root directory for the specified path string
	 */
	 @Override
	 public String format(String path, String[] params) throws QbException3{
		// A null or empty path returns "" without calling getPathRoot. params is ignored.
		if(StringUtils2.isNullOrEmpty(path)){
			return "";
		}else{
		  return (StringUtils2.getPathRoot(path));
		}
	 }
}
