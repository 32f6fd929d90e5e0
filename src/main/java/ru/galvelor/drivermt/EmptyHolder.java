/*
 * Declares an empty final class that has no fields, constructors or methods.
 */
package ru.galvelor.drivermt;

public final class EmptyHolder {
}
