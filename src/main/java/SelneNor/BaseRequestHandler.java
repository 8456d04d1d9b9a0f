/*
 * Package-private subclass of RequestProcessor that adds no members.
 */
package SelneNor;

class BaseRequestHandler extends RequestProcessor
{
}
