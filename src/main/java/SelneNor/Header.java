package SelneNor; public class Header { }
