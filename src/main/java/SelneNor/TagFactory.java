/*
 * Maps an rsb: element node to the ValidationRule object that runs it. createTag returns null for
 * a node that already has a tag. Otherwise it picks a class by comparing the keyword without
 * regard to case, with several synonym groups, and falls back to AliasKeyword for keywords that
 * TagRegistry knows. It throws ScriptErrorException for an unknown keyword or for any other
 * prefix. The new tag is stored on the node and then handed to the parent's tag when that tag is a
 * ContainerTag.
 */
package SelneNor;

import java.util.Enumeration;

/**
 * The Tag Factory controls the creation of Tag objects for a template.
 */

public class TagFactory {

    /**
     * Creates an RSB tag for the given context.
     */
    public static ValidationRule createTag(ElementNode ctx) throws ScriptErrorException {
        ValidationRule tag = null;
        String kw = ctx.keyword();

        // Only create a Tag instance if the context doesn't already have a Tag instance.
        if (ctx.tag != null) {
            // This ElementNode has already been processed.
            return null;
        }
        // The prefix test is case-sensitive, unlike the keyword tests below, so a node named
        // RSB:set fails here and the error reports its full name.
        if (ctx.fullName().startsWith("rsb:")) {

            if (kw.equalsIgnoreCase("info")) {
                tag = new InfoTag(ctx);
            }
            else if (kw.equalsIgnoreCase("set")) {
                tag = new SetTag(ctx);
            }
            else if (kw.equalsIgnoreCase("setc")) {
                tag = new SetCellTag(ctx);
            }
            else if (kw.equalsIgnoreCase("setm")) {
                tag = new SetMacro(ctx);
            }
            else if (kw.equalsIgnoreCase("call")) {
                tag = new CallTag(ctx);
            }
            else if (kw.equalsIgnoreCase("check")) {
                tag = new CheckTag(ctx);
            }
            else if (kw.equalsIgnoreCase("enum")) {
                tag = new EnumTag(ctx);
            }
            else if (kw.equalsIgnoreCase("first")) {
                tag = new RsbFirstHandler(ctx);
            }
            else if (kw.equalsIgnoreCase("last")) {
                tag = new LastTag(ctx);
            }
            else if (kw.equalsIgnoreCase("unset")) {
                tag = new UnsetAction(ctx);
            }
            else if (kw.equalsIgnoreCase("restrict")) {
                tag = new RestrictTag(ctx);
            }
            else if (kw.equalsIgnoreCase("include")) {
                tag = new IncludeTag(ctx);
            }
            else if (kw.equalsIgnoreCase("includec")) {
                tag = new IncludeCTag(ctx);
            }
            else if (kw.equalsIgnoreCase("map")) {
                tag = new MapTag(ctx);
            }
            else if (kw.equalsIgnoreCase("cache")) {
                tag = new CacheTag(ctx);
            }
            else if (kw.equalsIgnoreCase("select") || kw.equalsIgnoreCase("switch")) {
                // Several keywords share one class: select and switch both build a SelectTag, and
                // the same happens for the equal, exists, null and notequal groups below.
                tag = new SelectTag(ctx);
            }
            else if (kw.equalsIgnoreCase("case")) {
                tag = new CaseTag(ctx);
            }
            else if (kw.equalsIgnoreCase("render")) {
                tag = new RenderTag(ctx);
            }
            else if (kw.equalsIgnoreCase("else")) {
                tag = new ElseTag(ctx);
            }
            else if (kw.equalsIgnoreCase("equal") || kw.equalsIgnoreCase("equals")) {
                tag = new EqualTag(ctx);
            }
            else if (kw.equalsIgnoreCase("exist") || kw.equalsIgnoreCase("exists") || kw.equalsIgnoreCase("notnull")) {
                // exist, exists and notnull all mean presence here, while notexist, notexists and
                // null map to NullTagHandler instead.
                tag = new ExistsTag(ctx);
            }
            else if (kw.equalsIgnoreCase("notexist") || kw.equalsIgnoreCase("notexists") || kw.equalsIgnoreCase("null")) {
                tag = new NullTagHandler(ctx);
            }
            else if (kw.equalsIgnoreCase("notequal") || kw.equalsIgnoreCase("notequals")) {
                tag = new NotEqualTag(ctx);
            }
            else if (kw.equalsIgnoreCase("if")) {
                tag = new IfTag(ctx);
            }
            else if (kw.equalsIgnoreCase("throw")) {
                tag = new ThrowTag(ctx);
            }
            else if (kw.equalsIgnoreCase("finally")) {
                tag = new FinallyTag(ctx);
            }
            else if (kw.equalsIgnoreCase("try")) {
                tag = new TryTag(ctx);
            }
            else if (kw.equalsIgnoreCase("print")) {
                tag = new PrintTag(ctx);
            }
            else if (kw.equalsIgnoreCase("catch")) {
                tag = new CatchNode(ctx);
            }
            else if (kw.equalsIgnoreCase("break")) {
                tag = new BreakTag(ctx);
            }
            else if (kw.equalsIgnoreCase("push")) {
                // We'll call or push
                boolean isOp     = false;
                // The push keyword becomes a call-and-push when any attribute name, lowercased,
                // starts with op, such as op or OpName. The scan stops at the first match.
                Enumeration<Attribute> atts = ctx.attributes.elements();
                while (atts.hasMoreElements()) {
                    Attribute att = atts.nextElement();
                    String name = att.getName().toLowerCase();
                    if (name.startsWith("op")) {
                        isOp = true;
                        break;
                    }
                }
                // If there is at least one "op" attribute, it must be a call/push
                if (isOp) {
                    // A push with an op attribute reuses CallTag with its push flag set, rather
                    // than a separate class.
                    CallTag ct = new CallTag(ctx);
                    ct.setPush(true);
                    tag = ct;
                }
                else {
                    // With no op attribute, or no attributes at all, a plain PushTag is built.
                    tag = new PushTag(ctx);
                }
            }
            else if (kw.equalsIgnoreCase("match")) {
                tag = new MatchTag(ctx);
            }
            else if (kw.equalsIgnoreCase("continue")) {
                tag = new ContinueKeyword(ctx);
            }
            else if (kw.equalsIgnoreCase("default")) {
                tag = new DefaultTag(ctx);
            }
            else if (kw.equalsIgnoreCase("script")) {
                tag = new ScriptTag(ctx);
            }
            else if (kw.equalsIgnoreCase("validate") || kw.equalsIgnoreCase("assert")) {
                tag = new ValidateTag(ctx);
            }
            else if (TagRegistry.getTags().containsKey(kw)) {
                // Registry aliases are checked only after every built-in keyword has failed, so a
                // registry entry named set or if never reaches AliasKeyword.
                tag = new AliasKeyword(ctx);
            }
            else {
                // The message names only the keyword here, while the prefix error below names the
                // full node name.
                throw new ScriptErrorException("rsb:parse","Could not recognize the keyword '" + kw + "'. Please verify the keyword name.", ctx);
            }
            
            // Storing the tag on the node makes any later createTag call for this node return null
            // through the check at the top.
            ctx.tag = tag;
        }
        else {
            throw new ScriptErrorException("rsb:parse","Could not recognize the keyword '" + ctx.fullName() + "'. Please verify the keyword name.", ctx);
        }

        // If the parent has a tag, let that tag know about the new child tag.
        if (ctx.parent() != null && ctx.parent().tag instanceof ContainerTag) {
            // The parent is notified only after the child's tag is stored. Nodes without a parent,
            // or whose parent tag is not a ContainerTag, notify nobody.
            ContainerTag p = (ContainerTag)ctx.parent().tag;
            p.handle(ctx);
        }

        return tag;
    } // end createTag
    
} // end TagFactory
