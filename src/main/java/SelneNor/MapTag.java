package SelneNor; public class MapTag { }
