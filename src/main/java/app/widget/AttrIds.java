/*
 * Holds a single integer constant for code that refers to it by name.
 */
package app.widget;

public final class AttrIds {
  public static final int attrId = 2130969188;
}
