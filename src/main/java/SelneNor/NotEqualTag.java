package SelneNor; public class NotEqualTag { }
