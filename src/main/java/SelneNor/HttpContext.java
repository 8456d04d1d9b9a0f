package SelneNor; public interface HttpContext { }
