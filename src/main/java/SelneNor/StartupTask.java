/*
 * Parser created disabled whose decodeValue simply runs processAll.
 */
package SelneNor;

class StartupTask extends BaseSequenceParser {
   public StartupTask() {
      this.enabled = false;
   }

   @Override
   protected void decodeValue() {
      this.processAll();
   }
}
