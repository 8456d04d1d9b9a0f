package SelneNor;

/** 
 Task that prepares itself, populates its value when needed and completes
 */
class ProcessTask extends AbstractTask
{
    /**
     * Executes the task
     * @throws java.lang.Exception
     */
    @Override
    protected void execute() throws Exception
    {
        // complete() runs whether or not populate() ran, but not when prepare() or populate()
        // throws.
        prepare();
        if (shouldPopulate())
        {
            value = populate();
        }
        complete();
    }

    /** 
     Determines whether the context and its parents are available
     * @return True if the context, its parent and the parent's parent are set
     */
    @Override
    protected boolean isReady()
    {
        // Readiness needs a context two levels deep: the context, its parent and that parent's
        // parent.
        return context != null && context.getParent() != null && context.getParent().getParent() != null;
    }

    /** 
     Currently unimplemented
     * @return Null
     * @throws java.lang.Exception
     */
    @Override
    protected Query createTask() throws Exception
    {
        return null;
    }

    /** 
     Currently unimplemented
     * @return Null
     * @throws java.lang.Exception
     */
    @Override
    protected String renderWith(CloneableList<ColumnAlias> columns, QueryParam[] parms) throws Exception
    {
        return null;
    }

    /** 
     Currently unimplemented
     * @return Null
     * @throws java.lang.Exception
     */
    @Override
    protected String render(CloneableList<ColumnAlias> columns) throws Exception
    {
        return null;
    }
}
