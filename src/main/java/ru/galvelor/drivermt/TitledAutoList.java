package ru.galvelor.drivermt;

import java.util.List;

import app.groups.BaseGroup;
import app.shipping.SkipPosition;

/**
 * A titled group of SkipPosition items, with an incoming flag fixed at construction.
 */
public class TitledAutoList extends BaseGroup<SkipPosition> {

    private boolean incoming;

    public TitledAutoList(String title, List<SkipPosition> items, boolean incoming) {
        super(title, items);
        this.incoming = incoming;
    }


    public boolean isIncoming() {
        return incoming;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addPositions(List<SkipPosition> positions) {
        items.addAll(positions);
    }
}
