/*
 * Carries a position and a count as public mutable int fields.
 */
package app.ui;

import android.view.View;

public class ViewHolder {
    public int position;
    public int count;

    public View getView() {
        throw null;
    }
}
