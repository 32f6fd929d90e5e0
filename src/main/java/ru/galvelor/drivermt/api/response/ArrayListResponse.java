/*
 * Holds a list of items as one Response; add appends in call order and getData returns that same
 * live list, not a copy.
 */
package ru.galvelor.drivermt.api.response;

import java.util.ArrayList;

public class ArrayListResponse<T> implements Response {

    private ArrayList<T> list;

    public ArrayListResponse() {
        list = new ArrayList<>();
    }

    public void add(T item) {
        list.add(item);
    }

    public ArrayList<T> getData() {
        return list;
    }

}
