package SelneNor; public class HttpRequestState { }
