package SelneNor; public class ClassHolder { }
