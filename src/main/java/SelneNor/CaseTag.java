package SelneNor; public class CaseTag { }
