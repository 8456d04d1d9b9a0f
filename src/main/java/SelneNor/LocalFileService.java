/*
 * Maps file operations onto java.io.File, and every path argument goes through resolvePath before
 * any file is touched. resolvePath normalizes the path with PathResolver, except where the
 * separator is a backslash, and then joins it to root with PathJoiner. Failed renames, deletes and
 * mkdirs calls become QbException3, while the copy and stream methods let IOException through.
 * Option strings carry one-character flags: "f" allows overwriting or creating missing parent
 * directories, and "+" selects append mode for output.
 */
package SelneNor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

/**
 * 
 * A file resource wrapper conforming to the {@link FileSystemAccess} interface. 
 * 
 *
 */
public class LocalFileService implements FileSystemAccess {
	
	RequestContext root;
	
	/**
	 * Create a new file resource wrapper. 
	 */
	public LocalFileService(RequestContext root) {
		this.root = root;
	}
	
	@Override
	public void move(String src, String dst)
		throws QbException3
	{
		// renameTo reports failure by returning false instead of throwing, so the result must be
		// checked here.
		if(!new File(resolvePath(src)).renameTo(new File(resolvePath(dst))))
		{
			throw new QbException3("file:FileService", "The specified file could not be moved.");
		}
	}
	
	@Override
	public void removeFile(String path)
	throws QbException3
	{
		if(!new File(resolvePath(path)).delete())
		{
			throw new QbException3("file:FileService", "The specified file could not be deleted.");
		}
	}

	@Override
	public void createDirectory(String path)
	throws QbException3
	{
		// mkdirs also returns false when the directory already exists, so an existing directory
		// raises this error.
		if(!new File(resolvePath(path)).mkdirs())
		{
			throw new QbException3("file:FileService", "The specified directory could not be created.");
		}
	}
	
	@Override
	public String getEtag(String path)
	{
		// The etag is only the last path segment, so it stays the same when the content changes.
		File f = new File(resolvePath(path));
		String ver = f.getName();
		return ver;
	}
	
	@Override
	public long getSize(String path)
	throws QbException3
	{
		File f = new File(resolvePath(path));
		if(!f.exists())
		{
			throw new QbException3("file:FileService", "The specified file does not exist.");
		}
		return f.length();
	}
	
	@Override
	public void copyFile(String src, String dst, String opt)
			throws QbException3, IOException
	{
		// Overwriting is allowed only when opt contains "f". For example, "f" replaces an existing
		// target file, while "" refuses to.
		boolean overwriteExisting = true;
		if(opt.indexOf("f") < 0)
			overwriteExisting = false;
		
		File source = new File(resolvePath(src));
		File target = new File(resolvePath(dst));
		// if the target is a directory, copy into it under the source name
		if (target.isDirectory() && target.exists() ) {
			target = new File(target, source.getName());
		}

		// With overwrite allowed, an existing target file is deleted first; otherwise IOException
		// is thrown before any stream is opened.
		if(target.isFile() && target.exists()) {
			if(!overwriteExisting)
				throw new IOException("Cannot overwrite existing file " + target.getAbsolutePath());
			target.delete();
		}
				
		// The timestamp is read before copying so the target can be given the source's
		// modification time afterwards.
		long lastModified = source.lastModified();
		InputStream in = null;
		OutputStream out = null;
		try {
			// copy chunk by chunk
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			int si;
			byte[] buf = new byte[1024];
			// read returns -1 at end of stream and cannot return 0 with a non-empty buffer, so the
			// loop ends only at end of file.
			while((si = in.read(buf)) > 0) {
				out.write(buf, 0, si);
			}
		}
		finally {
			if(in != null)
				in.close();
			if(out != null)
				out.close();
		}
		// This line runs only after a complete copy, because an exception in the loop skips it.
		target.setLastModified(lastModified);				
	}
	
	public String resolvePath(String path) {
		String nPath = path;
		boolean faultTolerant = true;
		
		// normalize the path only when not on Windows
		if(File.separator.equals("\\"))
			faultTolerant = false;
		
		// If normalization throws, the exception is swallowed and the path is joined without being
		// normalized.
		if(faultTolerant) { 
			try {
				nPath = new PathResolver(path).normalize();
			} catch(Exception ignore) {
			}
		}
		return PathJoiner.join(root, nPath);
	}
	
	@Override
	public InputStream openInput(String path, String opt, boolean append) throws IOException {
		File f = new File(resolvePath(path));
		return new FileInputStream(f);
	}
	
	@Override
	public OutputStream openOutput(String path, String opt, boolean append) throws IOException {
		String sPath = resolvePath(path);
		boolean appendMode = false;
		// A "+" anywhere in opt selects append mode.
		if(opt.indexOf('+') >= 0)
			appendMode = true;
		
		// create nested directories if required
		if(opt.indexOf('f') >= 0) {
			// The parent directory is the text before the last platform separator, so a path
			// without a separator creates no directories. The mkdirs result is ignored; if the
			// directory is still missing, the FileOutputStream constructor throws.
			int si = sPath.lastIndexOf(File.separatorChar);
			if(si != -1) {
				String fp = sPath.substring(0, si);
				File dirs = new File(fp);
				dirs.mkdirs();
			}
		}			
		File f = new File(sPath);
		return new FileOutputStream(f, appendMode);
	}
	
	/**
	 * Moves a file; the option argument is not used.
	 */
	@Override
	public void moveFile(String srcPath, String dstPath, String matriculate) throws QbException3 {
		// Same rename-and-check as move.
		if(!new File(resolvePath(srcPath)).renameTo(new File(resolvePath(dstPath))))
		{
			throw new QbException3("file:FileService", "The specified file could not be moved.");
		}
	}
	
	/**
	 * Deletes a file; the option argument is not used.
	 */
	@Override
	public void deleteFile(String path, String opt) throws IOException, QbException3 {
		if(!new File(resolvePath(path)).delete())
		{
			throw new QbException3("file:FileService", "The specified file could not be deleted.");
		}
	}
	
	/**
	 * Creates the directory if its parent exists or the "f" option is given.
	 * @throws QbException3 
	 */
	@Override
	public void createDir2(String path, String matriculate) throws IOException, QbException3 {

		File f = new File(resolvePath(path));
		// An existing directory returns early; otherwise createDirectory would throw, because
		// mkdirs returns false for it.
		if(f.isDirectory()){
			return;
		}
		
		String parentPath = f.getParent();
		boolean parentExists = false;
		if(parentPath != null)
		{
			File parent = new File(parentPath);
			if(parent.exists())
			{
				parentExists = true;
			}
		}
		boolean recurse = false;
		if(matriculate.indexOf("f") > -1)
		{
			recurse = true;
		}
		
		// For example, path a/b/c with a/b missing fails here with option "", while option "f"
		// lets mkdirs create a/b as well.
		if(!parentExists && !recurse)
		{
			String msg = "The specified directory \"" + path + "\" could not be created.";
			throw new QbException3("fileService: createDir", msg);
		}
		createDirectory(path);
	}
	
	/**
	 * Lists the entries of a directory: files, directories or all of them.
	 * @throws QbException3 
	 */
	@Override
	public FileEntry[] listDir2(String path, String wildcard, String oss) throws IOException, QbException3 {

		File base = new File(resolvePath(path));

		String[] names = null;
		// An unrecognised oss value leaves names null, as does list on a base that is missing or
		// not a directory; both cases return null.
		if(oss.equals("file")) {
			names = base.list(new WildcardFilenameFilter(wildcard));
		} else if(oss.equals("dir")) {
			names = base.list(new WildcardDirectoryFilter(wildcard));
		} else if(oss.equals("all") || oss.equals("")) {
			names = base.list();
		}

		if(names == null) {
			return null;
		}
		// Sorting returns entries in name order, whatever order the file system lists them in.
		Arrays.sort(names);

		FileEntry[] rec = new FileEntry[names.length];
		for(int si = 0; si < names.length; si++) {
			rec[si] = new FileEntry();
			rec[si].name = names[si];
			// Each child is located under the resolved directory, and size is filled in only for
			// plain files.
			File ft = new File(resolvePath(path), names[si]);
			rec[si].lastModified = ft.lastModified();
			rec[si].path = ft.getCanonicalPath();
			rec[si].lastModifiedText = new DateFormatter2(new Date(ft.lastModified())).format("s");
			if(ft.isFile()) {
				rec[si].type = "file";
				rec[si].size = ft.length();
			} else if(ft.isDirectory()) {
				rec[si].type = "dir";
			} else {
				rec[si].type = "unknown";
			}
		}
		return rec;
	}
	
	/**
	 * API Compatible fileExists
	 */
	@Override
	public boolean fileExists(String path, String opt) throws IOException, QbException3 {
		File ft = new File(resolvePath(path));
		return ft.exists();
	}
	
	/**
	 * Returns "file", "dir" or "unknown" for the given path.
	 */
	@Override
	public String getFileOrDirName(String target, String opt) throws IOException, QbException3 {
		File f = new File(resolvePath(target));
		if(f.isFile()) {
			return "file";
		} else if(f.isDirectory()) {
			return "dir";
		} else {
			return "unknown";
		}
	}

	/**
	 * API compatible getParentDir
	 */
	@Override
	public String getParentDirName2(String path) throws IOException, QbException3 {

		// If the resolved file has no parent, the unresolved input path is returned; otherwise the
		// parent's absolute path is returned.
		String res = path;

		File ft = new File(resolvePath(path));
		if(ft.getParentFile() != null) {
			res = ft.getParentFile().getAbsolutePath();
		}
		if(ft.isFile()) {

		}
		return res;
	}

}
