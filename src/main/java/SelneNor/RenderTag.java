package SelneNor; public class RenderTag { }
