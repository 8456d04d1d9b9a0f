package SelneNor; public class ExistsTag { }
