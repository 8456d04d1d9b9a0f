package SelneNor; public class EnumTag { }
