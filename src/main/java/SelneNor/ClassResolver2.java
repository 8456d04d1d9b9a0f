package SelneNor;

class ClassResolver2 implements ClassResolver
{
	private static ClassResolver instance = null;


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
