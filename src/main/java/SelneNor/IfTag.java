package SelneNor; public class IfTag { }
