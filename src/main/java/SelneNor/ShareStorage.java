/*
 * Keeps string-keyed ParamMap records in one file, one NUL-terminated row per record. Every get
 * and put rereads and parses the whole file, and put then rewrites the whole file from the updated
 * table, so nothing is cached between calls. All of this work runs under one static lock, so calls
 * on every instance in the process happen one at a time.
 */
package SelneNor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 Provides persistent storage of key/value pairs
 */
class ShareStorage implements RecordStore
{
    private RandomAccessFile file;
    /**
     * Static, so it is shared by every instance, not only those on the same file.
     */
    private static Object lock = new Object();

    /** 
     Creates new ShareStorage instance
     * @param file File to use for persistent storage
     */
    public ShareStorage(RandomAccessFile file)
    {
        this.file = file;
    }

    /** 
     Retrieves record from storage
     * @param key Key for record to be retrieved
     * @return ParamMap record with given key, or null if there is none
     * @throws QbException3
     */
    @Override
    public ParamMap get(String key) throws QbException3
    {
        synchronized (lock)
        {
            Hashtable<String, ParamMap> table = parse(readAll());
            if (table.containsKey(key))
            {
                return table.get(key);
            }
            return null;
        }
    }

    /** 
     Writes record to storage
     * @param key Key for record to be written
     * @param data ParamMap record to write
     * @throws QbException3
     */
    @Override
    public void put(String key, ParamMap data) throws QbException3
    {
        synchronized (lock)
        {
            Hashtable<String, ParamMap> table = parse(readAll());
            // Replaces any record already held under the key.
            table.put(key, data);
            String s = serialize(table);
            writeAll(s);
        }
    }

    private Hashtable<String, ParamMap> parse(String data) throws QbException3
    {
        Hashtable<String, ParamMap> table = new Hashtable<String, ParamMap>();
        try
        {
            // String.split drops trailing empty strings, so the terminator after the last row adds
            // no empty row.
            String[] rows = data.split("\0");
            for (String row : rows)
            {
                RecordReader reader = new RecordReader(row);
                NameValuePair node = reader.next();
                if (node != null)
                {
                    // The first node of a row holds the record key
                    String key = node.value;
                    ParamMap parms = PropertyBagFactory.create();
                    while ((node = reader.next()) != null)
                    {
                        // Nodes without a value are dropped; serialize never writes null values
                        // either.
                        if (node.value == null) continue;
                        parms.set(node.name, node.value);
                    }
                    if (key != null)
                        table.put(key, parms);
                }
            }
        }
        catch (Exception ex)
        {
            // Any parse failure becomes a QbException3, and no partial table is returned.
            throw new QbException3("ShareStorage", EncodingException.getMessage(ex));
        }
        return table;
    }

    private String serialize(Hashtable<String, ParamMap> table) throws QbException3
    {
        StringBuilder s = new StringBuilder();
        Enumeration e = table.keys();
        // Hashtable enumeration order is unspecified, so rows may be written in any order.
        while (e.hasMoreElements())
        {
            QueryBuilder3 writer = new QueryBuilder3();
            String key = (String)e.nextElement();
            // Written first because parse takes the first node of each row as the key.
            writer.add("key", key);
            ParamMap record = table.get(key);
            for (String name : record.keys())
            {
                String value = record.get(name);
                if (value != null)
                    writer.add(name, value);
            }
            s.append(writer.build()).append("\0");
        }
        return s.toString();
    }

    private String readAll() throws QbException3
    {
        try
        {
            // Reads from the start each time, in 255-byte chunks until end of file, then decodes
            // the bytes as UTF-8.
            file.seek(0);
            byte[] arr = new byte[255];
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            int count;
            while ((count = file.read(arr, 0, arr.length)) != -1)
            {
                bout.write(arr, 0, count);
            }
            String data = new String(bout.toByteArray(),"utf8");
            return data;
        }
        catch (IOException e)
        {
            throw new QbException3("ShareStorage", EncodingException.getMessage(e));
        }
    }

    private void writeAll(String data) throws QbException3
    {
        try
        {
            file.seek(0);
            // Truncating first means a shorter table leaves none of the earlier, longer content
            // behind.
            file.setLength(0);
            file.writeBytes(data);
        }
        catch (IOException e)
        {
            throw new QbException3("ShareStorage", EncodingException.getMessage(e));
        }
    }
}
