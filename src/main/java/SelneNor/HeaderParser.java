/*
 * Splits a raw header block into lines and reports each one to an optional HeaderHandler. Each
 * line's name is the text before the first colon and its value is the remainder. The name is then
 * split on semicolons: the first piece is reported as the header, and each later piece is split on
 * '=' and reported as a parameter. The parameters come from the name part of the line, not from
 * the value.
 */
package SelneNor;

class HeaderParser {

   private HeaderHandler handler;
   private Tokenizer     tokenizer;

   public HeaderParser(HeaderHandler handler) {
      this.handler   = handler;
      this.tokenizer = new Tokenizer();
   }

   public void parse(String input) {
      // Removing every CRLF followed by a space joins folded continuation lines, so "A: b\r\n c"
      // becomes "A: bc" before the split.
      input = input.replaceAll("\r\n ","");

      // The step next+2 skips the CRLF pair; on the last line next equals the length, so pos
      // passes the end and the loop stops.
      for(int pos = 0,next;pos < input.length();pos = next+2) {
         next = input.indexOf("\r\n",pos);
         if(next == -1) {
            next = input.length();
         }
         this.parseLine(input.substring(pos,next).trim());
      }
   }

   private void parseLine(String input) {
      this.tokenizer.setDelimiter(':');
      this.tokenizer.setInput(input);

      String name  = this.tokenizer.nextToken();
      String value = this.tokenizer.rest();

      // The same tokenizer is reused with a new delimiter and input, so the value must be taken
      // with rest() before this reset.
      this.tokenizer.setDelimiter(';');
      this.tokenizer.setInput(name);

      if(this.handler != null) {
         if(this.tokenizer.hasMoreTokens()) {
            this.handler.handleHeader(this.tokenizer.nextToken(),value);
         }
         while(this.tokenizer.hasMoreTokens()) {
            CsvValue pair = this.splitPair(this.tokenizer.nextToken(),'=');
            this.handler.handleParameter(pair.name,pair.unescape());
         }
      }
   }

   private CsvValue splitPair(String input,char delim) {
      Tokenizer tokenizer = new Tokenizer();
      CsvValue  pair      = new CsvValue();

      tokenizer.setDelimiter(delim);
      tokenizer.setInput(input);

      if(tokenizer.hasMoreTokens()) {
         pair.name = tokenizer.nextToken();
      }
      pair.value = tokenizer.rest();
      return pair;
   }
}
