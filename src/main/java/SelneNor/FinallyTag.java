package SelneNor; public class FinallyTag { }
