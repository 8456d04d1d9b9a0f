package SelneNor; public class DefaultTag { }
