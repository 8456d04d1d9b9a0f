package SelneNor; public class DataItemRequest { }
