package SelneNor;

/**
 * Translates a text of a given category (for messages: Messages.TRANSLATE_CATEGORY) into the
 * text to show, e.g. a localized message pattern.
 */
public interface Translator
{
  String translate(String category, String text);
}
