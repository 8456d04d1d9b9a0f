package SelneNor; public class TagChecks { }
