package SelneNor; public class MessageType { }
