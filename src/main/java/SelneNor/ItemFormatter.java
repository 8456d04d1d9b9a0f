package SelneNor; public interface ItemFormatter { }
