/*
 * Abstract factory whose subclasses build a KeyParams response, given a parse flag.
 */
package SelneNor;

public abstract class ResponseFactory extends AsymmetricAlgorithm {
	public abstract KeyParams createResponse(boolean parse) throws OAuthException;
}
