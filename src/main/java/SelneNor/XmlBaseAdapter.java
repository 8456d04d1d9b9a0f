/*
 * Declares a package-private subclass of CodecPart that adds no members, inheriting everything
 * unchanged.
 */
package SelneNor;

class XmlBaseAdapter extends CodecPart
   {
   }
