package SelneNor; public class InfoTag { }
