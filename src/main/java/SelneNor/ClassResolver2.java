package SelneNor;

/**
 * Resolves class names for scripts: names listed in Config.classMap win, and any other name is
 * loaded through ClassLoaderUtil.
 */
class ClassResolver2 implements ClassResolver
{
	private static ClassResolver instance = null;

	/** The resource naming the operations the scripts call and their classes (name=Class a line). */
	public static final String OPERATIONS_RESOURCE = "operations.txt";

	static
	{
		// Runs once at class load, so the listed operations are in the map before the first
		// resolveClass call.
		registerOperations();
	}

	/**
	 * Reads the operations the schema scripts call by name into Config.classMap: each line
	 * name=Class of the resource, the class in this package; # begins a comment. An operation
	 * whose class the build leaves out stays unknown.
	 */
	static void registerOperations()
	{
		java.io.InputStream in = ClassResolver2.class.getResourceAsStream(OPERATIONS_RESOURCE);
		// With no resource, no operations are registered and every lookup falls through to
		// ClassLoaderUtil.
		if (in == null)
			return;
		try
		{
			java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(in, "UTF-8"));
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					line = line.trim();
					int eq = line.indexOf('=');
					// Skips comment lines, blank lines and lines with no name before '=', such as
					// "=Foo".
					if (line.startsWith("#") || eq <= 0)
						continue;
					String className = ClassResolver2.class.getPackage().getName() + "." + line.substring(eq + 1).trim();
					try
					{
						Config.classMap.put(line.substring(0, eq).trim(), Class.forName(className));
					}
					catch (ClassNotFoundException e)
					{
						// not in this build: calling the operation reports it is not found
					}
				}
			}
			finally
			{
				reader.close();
			}
		}
		catch (java.io.IOException e)
		{
			throw new IllegalStateException("The list of operations could not be read: " + e.getMessage(), e);
		}
	}


	public static ClassResolver getInstance()
	{
		if (instance == null)
			instance = new ClassResolver2();

		return instance;
	}


	@Override
	public Class resolveClass(String className)
		throws QbException3
	{
		synchronized (instance)
		{
			if (Config.classMap.containsKey(className))
				return Config.classMap.get(className);

			return ClassLoaderUtil.load(className);
		}
	}

	public static ClassResolver getDefault()
	{
		return getInstance();
	}
}
