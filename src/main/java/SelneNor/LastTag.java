package SelneNor; public class LastTag { }
