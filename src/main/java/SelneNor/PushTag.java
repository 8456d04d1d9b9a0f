package SelneNor; public class PushTag { }
