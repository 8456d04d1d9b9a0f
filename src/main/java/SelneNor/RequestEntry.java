package SelneNor;

/**
 * A request queued at the connector: its instruction id, action, request data and owner.
 */
public class RequestEntry
{
  public final int instructionId;
  public final String action;
  public final String requestData;
  public final String ownerId;

  public RequestEntry(int instructionId, String action, String requestData, String ownerId)
  {
    this.instructionId = instructionId;
    this.action = action;
    this.requestData = requestData;
    this.ownerId = ownerId;
  }
}
