package SelneNor;

class StartupTask extends BaseSequenceParser {
   public StartupTask() {
      this.enabled = false;
   }

   @Override
   protected void process() {
      this.processAll();
   }
}
