package SelneNor; public class RecordReader { }
