package SelneNor; public class AbortSignal { }
