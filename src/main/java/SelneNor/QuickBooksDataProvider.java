package SelneNor;

/**
 * Data provider for QuickBooks Desktop.
 */
public class QuickBooksDataProvider extends BaseDataProvider
{
	/**
	 * @property The name of the provider.
	 * */
	public static final String PROVIDER_NAME = "QuickBooks Desktop Data Provider";

	/**
	 * @property The default level.
	 * */
	public static final int DEFAULT_LEVEL = 8;

	/**
	 * @property The protocol for connection to the data.
	 * */
	public static final String PROTOCOL = "jdbc";

	/**
	 * @property Whether the dataset is read only.
	 * */
	public static final boolean IS_READ_ONLY = false;

	/**
	 * @property Whether the dataset is forward only.
	 * */
	public static final boolean IS_FORWARD_ONLY = false;




	/**
	 * Does nothing, so calling it has no effect.
	 */
	public static void init() throws Exception 
	{

	}




	/**
	 * QuickBooksDataProvider constructor
	 */
	public QuickBooksDataProvider() throws QbException3
	{
	}




	/**
	 * Creates the file system access for a request.
	 * @internal
	 * @param requestCtx RequestContext The request context.
	 */
	public static FileSystemAccess create(RequestContext requestCtx)
	{
		// Each call makes a new LocalFileService for the given request; nothing is shared between
		// calls.
		return new LocalFileService(requestCtx);
	}




	/**
	 * QuickBooksDataProvider constructor with user and password.
	 */
	public QuickBooksDataProvider(String userName, String password) throws QbException3
	{
		// The user name and password go to the parent unchanged.
		super(userName, password);
	}




	/**
	 * QuickBooksDataProvider constructor with user, password and class resolver.
	 */
	public QuickBooksDataProvider(String userName, String password, ClassResolver classResolver) throws QbException3
	{
		// The class resolver goes to the parent along with the credentials.
		super(userName, password, classResolver);
	}



}
