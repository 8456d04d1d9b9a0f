/*
 * Runs a named operation for a request, either from a source path parsed into parameters and a
 * name, or from a given handler. The handler is resolved from the context by name on first use,
 * and the operation description is built once and cached in response, which getResult and
 * runOperation share. Running merges path, request and resolved inputs, then either replays stored
 * records from the tag registry or calls the handler, with "_path" set on the item only during
 * that call.
 */
package SelneNor;

import java.util.Vector;

public class QbOperation implements ScriptSource {
   private String operationId;
   private String operationName;
   private String sourcePath = "";
   private String pathSuffix = "";
   private DataItem params;
   private Searchable handler;
   private OperationInfo response = null;
   
   public QbOperation(String sourcePath) throws QbException3 {
      this.params = new DataItem();
      this.sourcePath = sourcePath;
      // One-slot array that receives the name parsed from the path.
      String[] names = new String[]{null};
      PathJoiner.parse(sourcePath, this.params, names);
      this.operationId = names[0];
      this.operationName = this.operationId;
   }

   public QbOperation(Searchable handler) throws QbException3 {
      this.params = new DataItem();
      this.handler = handler;
      this.operationId = PathJoiner.nameOf(handler);
      this.operationName = "RSBOperation";
   }

   @Override
   public OperationInfo getResult(RequestContext context) throws QbException3 {

      if (this.handler == null) {
         this.handler = context.resolveHandler(this.operationId);
      }
      
      if (this.response == null) {
         this.response = new OperationInfo(this.operationName);
         String info = this.handler.getDescription();
         if (info != null) {
            this.response.setInfo(info);
         }

      }
      
      return this.response;
   }

   @Override
   public void reload(String pathSuffix) {
      this.pathSuffix = pathSuffix;
   }

   /**
    * Parameters are reset on each run; the path plus any suffix from reload is parsed again only
    * while the handler is still unresolved, which holds on the first call if getResult has not
    * run.
    */
   @Override
   public void execute(RequestContext context, boolean reload) throws QbException3 {
      this.params = new DataItem();
      if (this.handler == null) {
         this.handler = context.resolveHandler(this.operationId);
         PathJoiner.parse(this.sourcePath + this.pathSuffix, this.params, (String[])null);
      }

      this.runOperation(this.handler, context);
   }

   // Registered handlers are replayed from their stored records; others run directly.
   private void dispatchRecords(Searchable handler, ReportExecutor call) throws QbException3 {
      // For a registered handler, the input item's values selected with "*" are bound to its index
      // and each stored record is added to the output and flushed one at a time; the handler
      // itself is not called.
      int index = TagRegistry.indexOf(handler);
      if (index != -1) {
         HtcResult input = new HtcResult(((HtcResult)call.getInputResult()).getItem().select("*", true));
         TagRegistry.bind(input, index);
         ParamMap[] records = TagRegistry.records(index);

         for(int i = 0; i < records.length; ++i) {
            call.getOutputResult().addRecord(records[i]);
            call.flush();
         }
      } else {
         handler.execute(call);
      }

   }

   public void runOperation(Searchable handler, RequestContext context) throws QbException3 {
 
    
      if (this.response == null) {
         this.response = new OperationInfo(this.operationName);
         String info = handler.getDescription();
         if (info != null) {
            this.response.setInfo(info);
         }
      }

      // The "info" action only writes the description and skips execution.
      if (context.settings.action != null && context.settings.action.equals("info")) {
         this.response.writeInfo(context);
      } else {
         // Request input is merged into params before inputs are resolved; unless the description
         // is exclusive, the raw params are merged in too, so undeclared values still reach the
         // handler.
         this.params.merge(context.getInput());
         DataItem  inputs = this.response.resolveInputs(this.params, context);
         
         if (!this.response.exclusive) {
            inputs.merge(this.params);
         }

         HtcResult input = new HtcResult(inputs);
         input.setWritable(true); // an operation adds its request values (e.g. the connection string) to its inputs
         HtcResult output = new HtcResult(context.getOutput());
         HtcResult item = new HtcResult(context.getItem());
        
         DataItem itemData = context.getItem();
         String outputFilter = this.response.getOutputFilter();
         if (!PathJoiner.isEmpty(outputFilter)) {
            output.setFilter(outputFilter);
         }

         try {
            // peek needs a non-empty path stack; the finally block clears "_path" even when the
            // call fails.
            itemData.put("_path", (String)context.pathStack.peek());
            this.dispatchRecords(handler, new ReportExecutor(context, input, output, item, context.getWriter()));
         } catch (Exception e) {
            
            // Script and item-modify errors pass through unchanged; a QbException3 without a code
            // is raised again with this operation's source, and any other exception is wrapped
            // with its trace.
            if (e instanceof ScriptErrorException) {
               throw (ScriptErrorException)e;
            }

            if (e instanceof ItemModifyException) {
               throw (ItemModifyException)e;
            }

            if (e instanceof QbException3) {
               if (((QbException3)e).getCode() == null || ((QbException3)e).getCode().length() == 0) {
                  throw new QbException3(PathJoiner.sourceOf(this.operationId), ((QbException3)e).getMessage(), ((QbException3)e).getDetails());
               }

               throw (QbException3)e;
            }

            throw new QbException3(PathJoiner.sourceOf(this.operationId), e.getMessage(), PathJoiner.traceOf(e));
         } finally {
            itemData.putValues("_path", (Vector)null);
         }
      }

   }
}
