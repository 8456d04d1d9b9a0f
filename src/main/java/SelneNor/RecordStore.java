package SelneNor; public interface RecordStore { }
