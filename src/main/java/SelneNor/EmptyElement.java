/*
 * Declares a StringField subtype that adds no fields or behavior.
 */
package SelneNor;

class EmptyElement extends StringField {
}
