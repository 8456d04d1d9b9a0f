package SelneNor;

/**
 * Base of the data providers (DefaultProviderBase).
 */
abstract class ProviderBase {
}
