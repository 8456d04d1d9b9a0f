/*
 * Public subclass of ServiceHandler that adds no members.
 */
package SelneNor;

public class RequestHandlerBase extends ServiceHandler
{
}
