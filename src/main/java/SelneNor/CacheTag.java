package SelneNor; public class CacheTag { }
