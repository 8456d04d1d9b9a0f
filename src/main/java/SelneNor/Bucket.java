package SelneNor;

import java.util.ArrayList;

/** The expressions that give one sort key of a join's right side (the first one is evaluated). */
public class Bucket extends ArrayList<Column> {
}
