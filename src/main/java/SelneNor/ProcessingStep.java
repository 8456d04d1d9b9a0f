/*
 * Item visitor with three hooks taking the request context: one before processing, one receiving a
 * QbException3 on error, and one after; each may throw QbException3.
 */
package SelneNor;

interface ProcessingStep extends ItemVisitor
{
   void beforeProcess( RequestContext ctx )
                          throws QbException3;
   void onError( RequestContext ctx, QbException3 error )
                          throws QbException3;
   void afterProcess( RequestContext ctx )
                          throws QbException3;
}
