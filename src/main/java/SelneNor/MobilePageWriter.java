package SelneNor; public class MobilePageWriter { }
