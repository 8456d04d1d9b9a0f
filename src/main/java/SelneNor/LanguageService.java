package SelneNor; public interface LanguageService { }
