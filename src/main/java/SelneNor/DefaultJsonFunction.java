/*
 * Adds nothing to BaseSequenceParser, so all of its behavior is inherited.
 */
package SelneNor;

class DefaultJsonFunction extends BaseSequenceParser
{
}
