package SelneNor;

// Internal class used to track progress as a percentage.
class ProgressTracker2
{
   private int percent;
   long total = 0;

   ProgressTracker2()
   {
      percent = -1;
   }

   int updatePercent(long p)
   {
      if(total > 0 && p > 0)
      {
         percent = (int)((p * 100) / total);
      }
      return percent;
   }
}
