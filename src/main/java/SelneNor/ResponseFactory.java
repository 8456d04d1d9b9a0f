package SelneNor;

public abstract class ResponseFactory extends ResponseFactoryBase {
	public abstract QbResponse createResponse(boolean parse) throws DigestException2;
}
