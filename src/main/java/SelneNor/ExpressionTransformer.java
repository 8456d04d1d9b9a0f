package SelneNor;

/**
 * A rewriter of one expression at a time: a(expression) rewrites it (see SqlTreeRewriter), a()
 * gives the result of the last rewrite.
 */
public abstract class ExpressionTransformer extends SqlTreeRewriter {
    private AbstractCopyableDigest result;

    /** Rewrites the expression; the result is read with a(). */
    public void a(AbstractCopyableDigest expression) throws Exception {
        result = rewriteExpression(expression);
    }

    /** The result of the last rewrite. */
    public AbstractCopyableDigest a() {
        return result;
    }
}
