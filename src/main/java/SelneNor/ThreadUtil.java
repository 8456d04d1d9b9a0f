package SelneNor; public class ThreadUtil { }
