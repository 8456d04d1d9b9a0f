/*
 * Computes the four-character Soundex code of its single argument. The first character is kept,
 * later consonants map to digits, and the result is padded with zeros.
 */
package SelneNor;

public class SoundexFunction extends BaseScalarFunction implements XmlRequestResolver {
  @Override
  public String getName() {
    return new StringBuilder()
        .append("<rsb:info title='SOUNDEX(character_expression)' desc='Returns the four-character Soundex code, based on how the string sounds when spoken.'>")
        .append("<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />")
        .append("<input name='character_expression' desc='The alphanumeric expression of character data.' req=true />")
        .append("<output desc='The four-character Soundex code.'/>")
        .append("</rsb:info>")
        .toString();
  }

  @Override
  public String evaluate(String[] params) throws QbException3 {
    if( params.length != 1 )
      throw ErrorFactory2.create(StringUtils2.nameOf(this), "You must set one parameter.", new Object[0]);

    // Null or empty input returns "0000" instead of raising an error.
    if( params[0] == null || params[0].isEmpty() )
      return "0000";

    params[0] = params[0].toUpperCase();

    // The first character is copied as-is, even when it is not a letter. Its own code only seeds
    // last, so a following letter with the same code is not repeated.
    String result = params[0].charAt(0) + "";
    char last = 0;
    for( int i = 0; i < params[0].length() && result.length() < 4; i++ ) {
      char code;
      switch( params[0].charAt(i) ){
        case 'B':
        case 'F':
        case 'P':
        case 'V':
          code = '1';
          break;
        case 'C':
        case 'G':
        case 'J':
        case 'K':
        case 'Q':
        case 'S':
        case 'X':
        case 'Z':
          code = '2';
          break;
        case 'D':
        case 'T':
          code = '3';
          break;
        case 'L':
          code = '4';
          break;
        case 'M':
        case 'N':
          code = '5';
          break;
        case 'R':
          code = '6';
          break;
        case 'H':
        case 'W':
          // H and W are skipped without updating last, so equal codes on either side of them
          // merge. Vowels and other characters set last to '0', which keeps equal codes apart.
          continue;
        default:
          code = '0';
          break;
      }
      // Example: ROBERT keeps R, then appends B=1, R=6 and T=3 to give R163, and the loop stops at
      // four characters.
      if( i > 0 && code != '0' && code != last )
        result += code;
      last = code;
    }
    while(result.length() < 4){
      result += '0';
    }

    return result;
  }
}
