package ru.galvelor.drivermt;

import android.view.View;
import android.widget.TextView;

import holders.ViewHolderBase;
import ru.galvelor.drivermt.UI.ExpandIconView;

/**
 * Row holder for a client header in an expandable list.
 */
public class ClientViewHolder extends ViewHolderBase {

    ExpandIconView expandIcon;
    TextView clientName;
    View typeInIcon;
    View typeOutIcon;

    public ClientViewHolder(View itemView) {
        super(itemView);

        clientName = itemView.findViewById(R.id.tv_client);
        expandIcon = itemView.findViewById(R.id.expand_iv);
        typeInIcon = itemView.findViewById(R.id.iv_client_type_in);
        typeOutIcon = itemView.findViewById(R.id.iv_client_type_out);
    }

    /**
     * Вызывается элементом, чтобы заполнить представление RecyclerViewHolder/ListView.
     *
     * @param data       объект, отображаемый этим RecyclerViewHolder для представления
     * @param isExpanded expanded
     */
    public void bind(TitledAutoList data, boolean isExpanded) {
        clientName.setText(data.getTitle());
        if (isExpanded) {
            expandIcon.setState(ExpandIconView.STATE_EXPANDED, false);
        } else {
            expandIcon.setState(ExpandIconView.STATE_COLLAPSED, false);
        }
        // Exactly one of the two type icons is visible. An incoming item shows the "in" icon,
        // any other shows "out".
        if (data.isIncoming()) {
            typeInIcon.setVisibility(View.VISIBLE);
            typeOutIcon.setVisibility(View.GONE);
        } else {
            typeOutIcon.setVisibility(View.VISIBLE);
            typeInIcon.setVisibility(View.GONE);
        }
    }
}
