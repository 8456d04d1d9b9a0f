package SelneNor;

class FileResource implements ScriptLoader {
  
  private String qualifiedName;
  private String sourcePath;
  private String targetName;
  private ScriptLoader delegate = null;
  
  /**
   * Lazily binds to a script loader found by file name: the constructor keeps the source path and
   * target name and derives a base-name.extension key. open or load then fetch the matching loader
   * from the request context and record its directory and path on the loader's tag. getTag and
   * flush forward to that loader, so they need open or load first.
   */
  public FileResource(String sourcePath, String targetName) throws QbException3 {
    this.sourcePath = sourcePath;
    this.targetName = targetName;
    qualifiedName = ValidationVisitor.getBaseName(sourcePath) + "." + ValidationVisitor.getExtension(sourcePath);
  }
  
  public boolean isOpen() {
    return delegate != null;
  }
  
  public void open(RequestContext project) throws QbException3 {
    delegate = project.lookup(qualifiedName);
    setLocation(project, delegate, targetName, sourcePath);
  }
  
  @Override
  public ScriptTag getTag() {
    return delegate.getTag();
  }
  
  @Override
  public void flush(RequestContext project) throws QbException3 {
    delegate.flush(project);
  }
  
  public static void setLocation(RequestContext project, ScriptLoader file, String targetName, String sourcePath) {
    
    // the target name stays the directory when the path cannot be resolved
    String path = targetName;
    
    try {
      sourcePath = PathJoiner.normalize(PathJoiner.resolve(project, targetName, sourcePath));
      // For "a/b/c.rsb" the slash sits at 3, giving directory "a/b"; no slash, or one at index 0,
      // gives "". If resolving throws, the directory stays targetName and the unresolved path is
      // stored.
      int pos = sourcePath.lastIndexOf('/');
      if (pos > 0) {
        path = sourcePath.substring(0, pos); 
      } else {
        path = "";
      }
    } catch (Exception ex) {}
    
    file.getTag().setDirectory(path);
    file.getTag().setPath(sourcePath);
  }
  

  public boolean isLoaded() {
    return isOpen();
  }

  public void load(RequestContext project) throws QbException3 {
    open(project);
  }
}
