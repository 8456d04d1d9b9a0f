/*
 * Adds nothing to ProviderBase; it is only a package-private subclass of it.
 */
package SelneNor;

class DefaultProviderBase extends ProviderBase
{
}
