package SelneNor; public class AbstractTask { }
