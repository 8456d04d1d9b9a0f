package SelneNor;

public interface DeleteCommandMarker extends JsonEventHandler {

}
