package SelneNor; public class SessionSource extends DataItem { }
