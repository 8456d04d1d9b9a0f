package SelneNor;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * This class implements TypeFinder, and finds types through jar files and
 * the current class loader.
 */

class JarTypeFinder implements TypeFinder
{

	private String baseDir;

	// cache loaded jars to help avoid multiple open/closes and loads of already
	// loaded jars
	private java.util.Hashtable jarcache = new java.util.Hashtable();
	private ClassLoaderProvider loader;

	/**
	 * Creates a TypeFinder for a given base directory.
	 * 
	 * @param base
	 *            - The directory against which relative jar file names are
	 *            resolved.
	 */
	public JarTypeFinder(final String base, ClassLoaderProvider cl)
	{
		this.baseDir = base;
		this.loader = cl;
	}

	/**
	 * Returns a TypeFinder by opening a jar file. If the file cannot be
	 * loaded, an exception is thrown.
	 */
	@Override
	public TypeFinder openJar(String jarfile) throws QbException3
	{

		String libDir = this.baseDir;
		String jarFile = jarfile;

		// Relative names resolve against baseDir; absolute paths are used as given.
		if (isRelativePath(jarfile))
		{
			jarFile = PathJoiner.combine(libDir, jarfile);
		}

		// The cache is keyed on the resolved path. Only successful loads are cached, so a failed
		// open is retried on the next call.
		JarLibrary jar = (JarLibrary) jarcache.get(jarFile);

		if (jar == null)
		{
			try
			{
				jar = new JarLibrary(jarFile, loader);
				jarcache.put(jarFile, jar);
			}
			catch (java.io.IOException ioe)
			{
				throw new QbException3("rsb:typefinder", "Could not load Jar file '" + jarFile + "'. Reason: " + ioe.getMessage());
			}
		}

		return jar;
	}

	/**
	 * Finds a class whose name is fully qualified.
	 * 
	 * @return A holder with the found class, or null if not found.
	 */
	@Override
	public ClassHolder loadClass(String classname, int kind) throws QbException3
	{
		ClassHolder holder = new ClassHolder();

		try
		{
			// The kind argument is not used, and the lookup goes through this class's own loader,
			// not the jar loaders. The class is initialized on load.
			holder.type = Class.forName(classname, true, getClass().getClassLoader());
		}
		catch (ClassNotFoundException reqNotFound)
		{
			return null;
		}
		catch (NoClassDefFoundError reqNotFound)
		{
			// A class that is found but cannot be defined is also reported as not found.
			return null;
		}

		return holder;
	}

	private boolean isRelativePath(String fileName)
	{
		File file = new File(fileName);
		return !file.isAbsolute();
	}
}
