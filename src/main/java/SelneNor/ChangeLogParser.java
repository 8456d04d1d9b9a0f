/*
 * Builds a list of SyncBlock objects from a change log by acting as the listener of a
 * ScriptParser. getSyncs starts the parse, and the parser calls back onStartTag and onOpenTag for
 * elements and onCharacters for text. A state field tracks whether the reader is inside a sync, a
 * before or after block, or a column's data. Each before/after pair shares one TableChange, filled
 * from element names, attributes and text. Errors are stored during callbacks and thrown by
 * getSyncs after the parse.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.List;

public class ChangeLogParser implements ParserListener {

	private static final int STATE_INITIAL = 0;
	private static final int STATE_BEFORE = 1;
	private static final int STATE_AFTER = 2;
	private static final int STATE_DATA = 3;
	private static final int STATE_SYNC = 4;
	
    private String sourceName = null;
    private String currentTable = "";
    private String currentValue = "";
    private List<SyncBlock> syncs = new ArrayList<SyncBlock>();
    private List<NameValuePair> currentRows;
    private SyncBlock currentSync = null;
    private int state;    
    
    private ScriptParser reader;
    private Exception error;
    
    private static final String UPSERT_FLAG_NAME = "isupsert";

	public ChangeLogParser(String name)
    {
        // The parser reports every event back to this object, and it is reset and configured with
        // CacheContent=false before use.
        reader = new ScriptParser(this, new Object());
        reader.reset();
        reader.config("CacheContent=false");
        
        state = STATE_INITIAL;
        
        sourceName = name;
    }

	public SyncBlock[] getSyncs() throws Exception
    {
        // The parse fills syncs through the callbacks; a stored error is thrown only after parse
        // returns, so no partial array is returned.
        reader.parse(sourceName);
		
		if(error != null) throw error;
		return syncs.toArray(new SyncBlock[0]);
    }
    
    @Override
    public void onCharacters(String s)
	{
    	// Text is kept only inside a column element, and it waits there until onOpenTag reports
    	// the element with the same name.
    	if(state == ChangeLogParser.STATE_DATA) {
    		currentValue = StringUtils2.normalize(s);
    	}
    }

   @Override
   public void onComment(String data)
   {
    	
   }

    @Override
    public void onOpenTag(String namespaceURI, String rawName, String localName, boolean specified)
   {
		// Once an error is stored, later events are ignored, so the first error is the one
		// reported.
		if(error != null) return;
    	
		String table = stripPrefix(rawName);
    	// Reaching the element named by currentTable in data state adds one pair, e.g. a Name
    	// element with text Bob gives (Name, Bob), to whichever list currentRows points at.
    	if(state == STATE_DATA && table.equalsIgnoreCase(currentTable)) {
       		if(currentRows != null) currentRows.add(new NameValuePair(currentTable, currentValue));
    	}
    	else if (table.equalsIgnoreCase("after")) {
    		// Clearing change means an after block with no before ahead of it gets a fresh
    		// TableChange in onStartTag, so each before pairs only with the after that follows it.
    		if(currentSync != null) currentSync.change = null;
            state = STATE_AFTER;
    	}
    	else if (table.equalsIgnoreCase("before")) {
    		state = STATE_BEFORE;
    	}
    	else if (table.equalsIgnoreCase("sync")) {
    		currentSync = null;
    		currentRows = null;
            state = STATE_INITIAL;
    	}
    }

    @Override
    public void onProcessingInstruction(String data)
    {
    	
    }
    
    @Override
    public void onCdata(String data)
    {
    }

	@Override
	public void onError(int code, String message)
	{
		
	}

	@Override
	public void onAttributes(String uri, String[] attributes)
	{
	}
	
	@Override
	public void onSkippedEntity(String entity)
	{
	}

    @Override
    public void onDoctype(String name)
	{
	}

    @Override
    public void onAttribute(String name, String value)
	{
		
	}

	@Override
	public void onAttributeValue(String name, String value)
	{
	}

    @Override
    public void onStartTag(String namespaceURI, String rawName, String localName, boolean specified)
	{
		if(error != null) return;
		
		String table = stripPrefix(rawName);
		if (table.equalsIgnoreCase("after")) {
			if(currentSync.change == null) {
			    currentSync.change = currentSync.createChange();
			}
			
			state = STATE_AFTER;
			
			// Only an attribute named isupsert, in any case, with a true value sets the flag;
			// attributes that fail to read are skipped by the catch.
			if(!currentSync.change.upsert) {
				for(int i=0;i<reader.getAttributeCount();i++) {
					try {
						// this is an upsert enabled record
						// since the isupsert flag is set to true
						// which allows us to provide upsert support
						// for this record
						if(
							StringUtils2.equalsIgnoreCase(reader.getAttributeName(i), UPSERT_FLAG_NAME) &&
							StringUtils2.toBoolean(StringUtils2.normalize(reader.getAttributeValue(i)), false)) {
							currentSync.change.upsert = true;
							break;
						}
					}
					catch(Exception ex) {
						
					}
				}
			}
		}
		else if (table.equalsIgnoreCase("before")) {
			// A before always starts a new change and replaces any change left in the current
			// sync.
			currentSync.change = currentSync.createChange();
			state = STATE_BEFORE;
		}
		else if (table.equalsIgnoreCase("sync")) {
			currentSync = new SyncBlock();
			syncs.add(currentSync);
			
			state = STATE_SYNC;
		}
		else if (state == STATE_AFTER || state == STATE_BEFORE) {
			if(currentSync.change == null) {
				// After onOpenTag has handled an after block, change is null, so a table element
				// at that point with no new before or after lands here.
				error = new Exception("The <before> and <after> blocks must be contained in <sync> blocks. More than one set of <before> and <after> blocks must appear in pairs. Error Position: (" + reader.lineNumber +"," + reader.getColumnNumber() + ").");
				return;
			}
			else {
				TableChange change = currentSync.change;
				String storedName = change.tableName;
				// The first table element names the change, and later ones must match it ignoring
				// case; a mismatch is recorded, but collection still goes on.
				if(storedName.length() == 0) {
					change.tableName = table;
				}
				else if(!storedName.equalsIgnoreCase(table)) {
					error = new Exception("The table name does not match. Expected: [" + storedName + "]. Error Position: (" + reader.lineNumber +"," + reader.getColumnNumber() + ").");
				}
				currentRows = (state == STATE_AFTER) ? change.afterValues : change.beforeValues;
			}
			
			for(int i=0;i<reader.getAttributeCount();i++) {
				currentRows.add(new NameValuePair(reader.getAttributeName(i), StringUtils2.normalize(reader.getAttributeValue(i))));
	    	}
			
			state = STATE_DATA;
		}
		else if (state == STATE_DATA) {
			// In data state a nested element names the column whose text onCharacters captures
			// next.
			currentTable = table;
		}
		else if (state != STATE_INITIAL) {
			// The only state that reaches here is sync, where any element other than before, after
			// or sync is rejected.
			error = new Exception("Unexpected element encountered: [" + rawName + "]");
		}
    }
	
    /**
     * Drops everything up to and including the first colon, so x:Orders becomes Orders; a name
     * with no colon comes back unchanged.
     */
    private static String stripPrefix(String s) {
    	int index;
    	String cmd = s;
    	if((index = cmd.indexOf(':')) > -1) {
    		cmd = s.substring(index + 1);
    	}
    	return cmd;
    }

}
