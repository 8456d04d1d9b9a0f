package SelneNor;

/**
 * Marks a result (ResultMarker).
 */
public interface ResultBase {
}
