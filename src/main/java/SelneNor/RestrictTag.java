package SelneNor; public class RestrictTag { }
