package SelneNor;

public interface ErrorListener {
  void onError(int code, String message);
}
