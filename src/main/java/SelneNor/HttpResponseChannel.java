package SelneNor; public class HttpResponseChannel { }
