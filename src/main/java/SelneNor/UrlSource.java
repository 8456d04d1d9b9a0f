/*
 * Turns a source string into a script loader and runs that script in a child context. The
 * constructor strips a scheme prefix, parses the rest into URL data and a path, and picks one
 * loader kind. execute must come before visit, because it sets the root data, parent visitor,
 * context and output item that visit reads. As an item visitor, visit copies each item into the
 * root data and passes it to the parent visitor. When the script's cache tag echoes errors, visit
 * also gathers copies that execute writes out after the run.
 */
package SelneNor;

import java.io.File;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Loads and runs a script from a resource, jar, compiled, database, template or file location.
 */
public class UrlSource implements ScriptSource, ItemVisitor {

  protected ScriptLoader loader;
 
  /**
   * Filled by UrlUtil.parse: index 0 is the path to load, and index 1, when not null, becomes the
   * scope label in execute.
   */
  private String[] pathParts = new String[2];
  private ItemVisitor parentLoader = null;
  private RequestContext context = null;
  private DataItem inData = null;
  private DataItem outData = null;
  private DataItem rootData = null;
  /**
   * Set only by visit and never reset, so once any item has been visited, every later execute of
   * this instance cleans up the context.
   */
  private boolean cleanupNeeded = false;
  protected Vector errors = new Vector();
  private String location = "";

  protected DataItem data = new DataItem();

  public UrlSource(RequestContext context, String source, String encoding) throws QbException3 {
    boolean isResource = false;
    boolean isJarResource = false;
    boolean isCompiledScript = false;
    boolean isDatabase = false;
    boolean isTemplate = false;

    if (source.startsWith("resource://")) {
      location = source.substring("resource://".length());
      isResource = true;
    } else if (source.startsWith("jar://")) {
          location = source.substring("jar://".length());
          isJarResource = true;
    } else if (source.startsWith("compiled://")) {
      location = source.substring("compiled://".length());
      isCompiledScript = true;
    } else if (source.startsWith("database://")) {
      location = source.substring("database://".length());
      isDatabase = true;
    } else if (source.startsWith("template://")) {
      location = source.substring("template://".length());
      isTemplate = true;
    } else {
      location = source;
    }

    UrlUtil.parse(location, data, pathParts);

    // A plain path ending in ".xlsx" also takes the template loader.
    if (!isTemplate && pathParts[0] != null) {
      // treat as template if filename ends with .xlsx extension
      if (pathParts[0].endsWith(".xlsx")) {
        isTemplate = true;
      }
    }

    // Instantiate the appropriate class for the specified resource type
    if (isCompiledScript) {
        loader = new FileResource(pathParts[0], encoding);
    } else if (isDatabase) {
        FileOperation dbLoader = new FileOperation(null);
        dbLoader.load(null, pathParts[0], UrlUtil.getDatabaseLookup(location), null, null);
        loader = dbLoader;
    } else if (isTemplate) {
      loader = new TemplateLoader(pathParts[0], encoding);
      TemplateLoader fileLoader = (TemplateLoader) loader;
      fileLoader.preload();
    } else if (isJarResource) {
      FileOperation ffloader = new FileOperation(null);
      ffloader.useSystemClassLoader = false;
      ffloader.load(null, pathParts[0], UrlUtil.getJarLookup(pathParts[0]),
          null, null);
      loader = ffloader;
    } else if (isResource) {
      FileOperation ffloader = new FileOperation(null);
      ffloader.load(null, pathParts[0], UrlUtil.getResourceLookup(pathParts[0]),
          null, null);
      loader = ffloader;
    } else {
      // check if source resolves to a real file.
      File f = new File(pathParts[0]);
      // An existing file is opened at once, with an explicit encoding only when one is given.
      if (f.exists()) {
        loader = UrlUtil.isEmpty(encoding) ? new FileOperation(pathParts[0]) : new FileOperation(pathParts[0],
            encoding);
        FileOperation fileLoader = (FileOperation) loader;
        fileLoader.open();
      } else {
        String jarPath = UrlUtil.toJarPath(pathParts[0]);
        // use the compiled script if one is registered for this path
        Object inLineData = context.getClassCache().find(ValidationVisitor.toPackageName(jarPath)
            + "." + ValidationVisitor.toClassName(jarPath), 5);
        if (inLineData != null) {
          FileResource fr = new FileResource(jarPath, encoding);
          loader = fr;
        } else {
          loader = UrlUtil.isEmpty(encoding) ? new FileOperation(pathParts[0])
              : new FileOperation(pathParts[0], encoding);
          FileOperation fileLoader = (FileOperation) loader;
          fileLoader.open();
        }
      }
    }
  }

  public UrlSource(RequestContext context, String source) throws QbException3 {
    this(context, source, null);
  }

  /**
   * Reloads the data of this source from its location with the given suffix appended.
   */
  @Override
  public void reload(String src) {
    // Only the URL data is rebuilt from location plus the suffix; pathParts and the loader stay
    // unchanged because null is passed.
    data = new DataItem();
    UrlUtil.parse(location + src, data, null);
  }

  /**
   * Runs the loaded script in a child context of the given context.
   */
  @Override
  public void execute(RequestContext pc, boolean useCurrentStreams) throws QbException3 {
    // A FileResource must be loaded before getScript is used below.
    ensureLoaded(pc);

    OutputStream os = null;
    OutputStream errs = null;
    // These fields are saved for visit, which runs while the child context executes.
    rootData = pc.getRootData();
    this.inData = pc.getInput();

      parentLoader = pc.getVisitor();
      outData = pc.getOutput();
      this.context = pc;
      // Pushed here and popped in the finally block, so the script stack stays balanced even when
      // the run throws.
      this.context.scope.scriptStack.push(
            loader.getScript()
            );
      if (useCurrentStreams) {
        os = pc.outputStream;
        errs = pc.getErrorStream();
      }
      RequestContext newCtx = this.context.createChild(this, os, errs);
      // The child shares the same scope object, so the label set below also shows in the parent's
      // scope.
      newCtx.scope = this.context.scope;
      // Only declared parameter names whose value is not null in the parent are copied to the
      // child.
      for (int i = 0; i < newCtx.scope.paramNames.size(); i++) {
        String key = (String) (this.context.scope.paramNames.get(i));
        if (this.context.params.get(key) != null) {
          newCtx.params.put(key, this.context.params.get(key));
        }
      }
      
      if (pathParts[1] != null) {
        newCtx.scope.label = pathParts[1];
      }

      // The child's _input gets the URL's own data first, then the caller's input.
      DataItem reqInput  = newCtx.getItem("_input");
        reqInput.addAll(data);
      reqInput.addAll(inData);
      newCtx.reset();
      newCtx.settings = pc.settings;
      // Reset for each run; visit appends to it, and a non-empty list is written through the cache
      // tag once the run returns.
      errors = new Vector();
      try {
        loader.run(newCtx);
        if (errors != null && errors.size() > 0) {
          loader.getScript().getCacheTag().writeErrors(pc, errors);
        }

      } finally {
        if (cleanupNeeded) {
            context.cleanup();
        }
          context.scope.scriptStack.pop();
        // The child's streams, which may have been replaced during the run, are handed back to the
        // caller's context.
        if (useCurrentStreams) {
          pc.outputStream = newCtx.outputStream;
          pc.setErrorStream(newCtx.getErrorStream());
        }
      }
  }

  @Override
  public void visit(RequestContext pc, DataItem item)
      throws QbException3 {
    rootData.setName((String) null);
    rootData.copyFrom(item,
        false);
    DataItem origRecords = pc.getResultItem();
    DataItem currentOff = pc
        .getOutput();
    // When the output item is not itself the result item, its contents are merged into it before
    // the result item is set on the saved context.
    if (origRecords != currentOff) {
      origRecords.addAll(currentOff);
    }
    this.context.setResultItem(origRecords);
    // something was loaded, so the context is cleaned up after the run
    cleanupNeeded = true;
    parentLoader.visit(this.context, rootData);
    rootData.setName((String) null);
    if (loader.getScript()!= null
        && loader.getScript().getCacheTag() != null) {
      CacheTag cache = loader.getScript().getCacheTag();
      if (!cache.isDisabled()) {
        if (cache.echoErrors) {
          // save result errors to echo
          if (errors.size() == 0) {
            errors.add(DataItem.copy(outData, false));
          }
          errors.add(DataItem.copy(item, false));
        }
      }
    }
  }

  @Override
  public OperationInfo getResult(RequestContext pc)
      throws QbException3 {
    ensureLoaded(pc);

    return loader.getScript().getOperationInfo();
  }

  /**
   * Ensure a FileResource that is a script is loaded before it is used.
   * @throws QbException3 if loading fails.
   */
  private void ensureLoaded(RequestContext pc) throws QbException3 {
    // Only a FileResource is loaded lazily; the other loaders are loaded or opened in the
    // constructor.
    if (loader instanceof FileResource) {
      FileResource fr = (FileResource) loader;
      if (!fr.isLoaded()) {
        fr.load(pc);
      }
    }
  }

  
}
