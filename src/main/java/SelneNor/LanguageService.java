package SelneNor;

import java.io.IOException;

/**
 * What a script language host offers the code it runs: output, queries, functions, formatters,
 * saving rows and logging.
 */
public interface LanguageService {

  public void writeText(String value) throws IOException;

  public ParamMap openReader(String selection);

  public String callFunction(String functionName, String[] parameterNames, String[] parameterValues) throws QbException3;

  public String formatResult(String formatName, ParamMap rows, String[] args) throws QbException3;

  public String formatFeed(String formatName, String feed, String[] args) throws QbException3;

  public void saveResult(String targetName, ParamMap rows) throws QbException3;

  public void logMessage(String component, String level, String message) throws QbException3;
}
