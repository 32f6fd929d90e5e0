package ru.galvelor.drivermt;

import java.util.List;

import app.groups.BaseGroup;
import app.shipping.SkipPosition;

/**
 * A titled group of SkipPosition items, with a highlight flag fixed at construction.
 */
public class TitledAutoList extends BaseGroup<SkipPosition> {

    private boolean highlighted;

    public TitledAutoList(String title, List<SkipPosition> items, boolean highlight) {
        super(title, items);
        this.highlighted = highlight;
    }


    public boolean isHighlighted() {
        return highlighted;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addPositions(List<SkipPosition> positions) {
        items.addAll(positions);
    }
}
