package SelneNor; public class SetTag { }
