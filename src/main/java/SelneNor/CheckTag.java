package SelneNor; public class CheckTag { }
