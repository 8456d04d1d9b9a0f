package SelneNor;

/**
 * A rewriter of one expression at a time: transform(expression) rewrites it (see SqlTreeRewriter),
 * getResult() gives the result of the last rewrite.
 */
public abstract class ExpressionTransformer extends SqlTreeRewriter {
    private AbstractCopyableDigest result;

    /** Rewrites the expression; the result is read with getResult(). */
    public void transform(AbstractCopyableDigest expression) throws Exception {
        result = rewriteExpression(expression);
    }

    /** The result of the last rewrite. */
    public AbstractCopyableDigest getResult() {
        return result;
    }
}
