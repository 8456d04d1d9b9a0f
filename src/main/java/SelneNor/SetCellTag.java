package SelneNor; public class SetCellTag { }
