/*
 * Template node that renders its children with a value bound for the call, and can return a stored
 * constant or default text instead when no child is dynamic.
 */
package SelneNor;

class StringTemplate  extends TemplateNode {
   protected String constantValue = "";
   protected String defaultValue = "";

   StringTemplate(Object owner, String source, String text, int line, int column, int depth) {
      super(owner, source, text, line, column, depth);
      this.init();
   }

   StringTemplate() {
      this.reset("", 1, 1, 2);
   }

   /**
    * Clears prefix, suffix, format and pattern, sets kind 1 and marks the node unparsed, then
    * calls init so a subclass can set itself up again.
    */
   public void reset(String source, int line, int column, int depth) {
      kind = 1;
      prefix = "";
      suffix = "";
      format = "";
      pattern = "";
      this.setSourceText(source);
      this.source = source;
      this.line = line;
      this.column = column;
      this.depth = depth;
      parsed = false;
      this.init();
   }

   /**
    * The value is bound to this node and every child only while buildText runs; the finally block
    * unbinds them to null even if building fails, so no value outlives the call.
    */
   public String render(Object value) {

      super.bind(value);

      
      for(int i = 0; i < this.childCount; ++i) {
         children[i].bind(value);
      }

      String text;
      try {
         text = this.buildText();
      } finally {
         for (int i = 0; i < this.childCount; ++i) {
            children[i].bind((Object) null);
         }

         super.bind((Object) null);
      }

      return text;
   }

   protected void init() {
   }

   @Override
   boolean isDynamic() {
      for(int i = 0; i < this.childCount; ++i) {
         if (children[i].isDynamic()) {
            return true;
         }
      }

      return false;
   }

   /**
    * A constant wins over a default, and either applies only while no child is dynamic; otherwise
    * state is set to 7 and the text is built without binding a value.
    */
   public String getValue() {
      if (this.constantValue.length() > 0 && !this.isDynamic()) {
         return this.constantValue;
      } else if (this.defaultValue.length() > 0 && !this.isDynamic()) {
         return this.defaultValue;
      } else {
         state = 7;
         return this.buildText();
      }
      
   }  
   /**
    * Same choice as getValue, but the built path goes through render so the value is bound.
    */
   public String evaluate(Object value) {
      if (this.constantValue.length() > 0 && !this.isDynamic()) {
         return this.constantValue;
      } else if (this.defaultValue.length() > 0 && !this.isDynamic()) {
         return this.defaultValue;
      } else {
         state = 7;
         return this.render(value);
      }
      
            
   }

   /**
    * Evaluates once with the value, then keeps it as the constant and drops any default, so later
    * calls return it while no child is dynamic.
    */
   public void setValue(String value) throws EncodingException {
      this.evaluate(value);
      this.constantValue = value;
      this.defaultValue = "";
   }
}
