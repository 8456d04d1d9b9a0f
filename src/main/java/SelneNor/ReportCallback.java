/*
 * Callbacks for report output: status codes, data blocks with per-column dropped flags, plain
 * text, and error messages with or without a numeric code.
 */
package SelneNor;

public abstract interface ReportCallback
{
    public abstract void onStatus(int statusCode, String statusText);

    public abstract void onData(byte[] data, String name, String itemType, String dataType, boolean[] droppedCols);

    public abstract void onText(String text);

    public abstract void onError(String message);

    public abstract void onErrorCode(int errCode, String errMessage);
}
