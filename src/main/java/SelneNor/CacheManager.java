package SelneNor; public interface CacheManager { }
