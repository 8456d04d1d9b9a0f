package SelneNor; public interface FeedFormatter { }
