// Stand-in for thoughtbot expandablerecyclerview's ExpandableGroup: no registry serves the library
// here.
package app.groups;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for thoughtbot expandablerecyclerview's ExpandableGroup: a titled list of child items
 * (the library is served by no registry here). The fields are protected so a subclass can rename
 * the group or add items before the adapter is built.
 */
public class BaseGroup<T> {

    protected String title;
    protected List<T> items;

    public BaseGroup(String title, List<T> items) {
        this.title = title;
        this.items = items != null ? items : new ArrayList<>();
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }
}
