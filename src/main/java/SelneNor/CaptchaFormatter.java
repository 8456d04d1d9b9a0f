/*
 * Presents a captcha formatter whose name method returns description markup with an optional
 * filename input, while its format method always throws, so it produces no image.
 */
package SelneNor;

import java.util.Random;

public class CaptchaFormatter   extends AttributeFormatter2 implements XmlRequestResolver {
   private int width = 140;
   private int height = 50;
   private Random random = new Random();

   @Override
   public String getName() {
      return "<rsb:info title='[rss:attr | captcha([filename])]' desc='Returns a captcha image.  If the file name is not defined the result will be streamed.'><ns prefix='Graphic'    name='http://www.rssbus.com/formatters/graphics' /><input name='filename' desc='The optional file name to write the image to.' /><output desc='The captcha.'/></rsb:info>";
   }

   /**
    * Every call fails with an exception tagged by this class's name, whatever the value or
    * arguments.
    */
   @Override
   public String format(String value, String[] args) throws QbException3 {
      throw new QbException3(StringUtils2.className(this), "This formatter is not supported currently.");
   }
}
