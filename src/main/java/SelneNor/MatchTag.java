/*
 * Implements an rsb:match script tag that compares an evaluated value with an evaluated pattern.
 * The comparison is exact, glob or regex. On a match, execute runs the element's child tags;
 * otherwise it runs the else tag that handle detached from the children. When visited by a
 * CodeWriter, the tag emits an equivalent if/else block; any other visitor only gets the tag name
 * reported.
 */
package SelneNor;

import java.util.Enumeration;
import java.util.regex.Pattern;

public class MatchTag implements ContainerTag, ValidationRule {
   /**
    * These codes are also written as the integer argument in the emitted code, so their values
    * must stay in step with what that call expects.
    */
   private static final int EXACT = 0;
   private static final int GLOB  = 1;
   private static final int REGEX = 2;

   private int              matchType;
   private ValueExpression  pattern;
   private ValueExpression  value;
   private ElementNode      element;
   private ValidationRule   otherwise;
   /**
    * Holds the compiled regex between calls; it is rebuilt on every call when the pattern
    * expression is dynamic.
    */
   private Pattern          compiledPattern;

   public MatchTag(ElementNode element) throws ScriptErrorException {
      this.matchType = EXACT;
      this.element   = element;
      this.otherwise = null;

      String type = "exact";

      // Attribute names match without regard to case, but the type value is compared
      // case-sensitively below. Any unrecognised attribute aborts construction, and type defaults
      // to "exact".
      for(Enumeration i = this.element.attributes.elements();i.hasMoreElements();) {
         Attribute a     = (Attribute)i.nextElement();
         String    name  = a.getName();
         String    value = a.getValue();

         if(name.equalsIgnoreCase("pattern")) {
            this.pattern = new ValueExpression(value,this.element);
         }
         else if(name.equalsIgnoreCase("type")) {
            type = value;
         }
         else if(name.equalsIgnoreCase("value")) {
            this.value = new ValueExpression(value,this.element);
         }
         else {
            throw new ScriptErrorException("rsb:match","Unknown attribute "+name+".",this.element);
         }
      }
      // Both value and pattern are required; type may be omitted.
      if(this.value == null || this.pattern == null) {
         throw new ScriptErrorException("rsb:match","The attribute 'value' & 'pattern' must be specified for a rsb:match.",this.element);
      }

      if(type.equals("exact")) {
         this.matchType = MatchTag.EXACT;
      }
      else if(type.equals("glob")) {
         this.matchType = MatchTag.GLOB;
      }
      else if(type.equals("regex")) {
         this.matchType = MatchTag.REGEX;
      }
      else {
         throw new ScriptErrorException("rsb:match","The attribute 'type' can only be 'exact', 'glob' or 'regex'.",this.element);
      }
   }

   /**
    * Builds a tag with no element and no else branch; matches reads only value, pattern and
    * matchType. A null pattern or value leaves that field unset.
    */
   public MatchTag(String pattern,int type,String value) throws ScriptErrorException {
      if(pattern != null) {
         this.pattern = new ValueExpression(pattern,null);
      }
      this.matchType = type;
      if(value != null) {
         this.value = new ValueExpression(value,null);
      }
   }

   @Override
   public void execute(RequestContext item) throws QbException3 {
    
      item.begin();
      item.setName(this.element.name);

      // Child tags run in document order; child elements without a tag are skipped.
      if(MatchTag.matches(this,item)) {
         for(Enumeration i = this.element.getChildren().elements();i.hasMoreElements();) {
            ValidationRule rule = ((ElementNode)i.nextElement()).tag;

            if(rule != null) {
               rule.execute(item);
            }
         }
      }
      else if(this.otherwise != null) {
         this.otherwise.execute(item);
      }
   }

   /**
    * EXACT compares the two strings for equality, GLOB delegates to WildcardMatcher, and REGEX
    * uses find, so a partial hit counts: pattern "ab" matches "xaby". Any other type code yields
    * false.
    */
   public static boolean matches(MatchTag tag,RequestContext item) throws QbException3 {
      boolean result = false;

      String self    = tag.value.evaluate(item);
      String pattern = tag.pattern.evaluate(item);

      switch (tag.matchType) {
         case MatchTag.EXACT:
            if(pattern.equals(self)) {
               result = true;
            }
            break;
         case MatchTag.GLOB:
            if(WildcardMatcher.matches(self,pattern)) {
               result = true;
            }
            break;
         case MatchTag.REGEX:
            // A static pattern is compiled once and reused; a dynamic one is recompiled each time
            // because its text may change between evaluations.
            if(tag.compiledPattern == null || tag.pattern.isDynamic()) {
               tag.compiledPattern = Pattern.compile(pattern);
            }
            if(tag.compiledPattern.matcher(self).find()) {
               result = true;
            }
            break;
      }
      return result;
   }

   @Override
   public void handle(ElementNode node) {
      // The else child is removed from the children so the match branch does not run it as an
      // ordinary child; it becomes the fallback instead.
      if(node.tag instanceof ElseTag) {
         this.element.removeChild(node);
         this.otherwise = (ElseTag)node.tag;
      }
   }

   @Override
   public void accept(ValidationVisitor visitor) throws QbException3 {
      if(visitor instanceof CodeWriter) {
         this.emitCode((CodeWriter)visitor);
      }
      else {
         visitor.report("rsb:match");
      }
   }

   private void emitCode(CodeWriter code) throws QbException3 {
      if(this.element != null) {
         code.writeLocation(this.element).newLine();
      }
      // The emitted code has the shape if (RSBMatchKeyWord.Exec(call with pattern, type code,
      // value)) { children } else { otherwise }; the else part appears only when an else tag
      // exists.
      code.write("if (RSBMatchKeyWord.Exec(");
      code.writeCall("RSBMatchKeyWord",this.pattern,Integer.valueOf(this.matchType),this.value).write(", ");
      code.endArgs().write(")) {").newLine().indent();

      for(Enumeration i = this.element.getChildren().elements();i.hasMoreElements();) {
         ValidationRule rule = ((ElementNode)i.nextElement()).tag;

         if(rule != null) {
            rule.accept(code);
         }
      }

      if(this.otherwise != null) {
         code.dedent().write("} else {").newLine().indent();
         this.otherwise.accept(code);
      }
      code.dedent().write("}").newLine();
   }
}
