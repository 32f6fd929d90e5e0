/*
 * Holds four integer constants for code that refers to them by name.
 */
package app.widget;

public final class ViewIds {
  public static final int firstViewId = 2131492968;

  public static final int secondViewId = 2131492969;

  public static final int thirdViewId = 2131492977;

  public static final int fourthViewId = 2131492984;
}
