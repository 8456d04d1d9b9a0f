package SelneNor; public interface ValidationRule { }
