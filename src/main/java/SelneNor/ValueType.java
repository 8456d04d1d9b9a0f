/*
 * Value kinds: unknown, null, string, boolean, number and date-time.
 */
package SelneNor;

public enum ValueType {

	UNKNOWN,NULL,STRING,BOOLEAN,NUMBER,DATETIME;
}
