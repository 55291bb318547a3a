/*
 * Shows stores as dialog rows, each with its store name and a radio button, and marks one row as
 * chosen by text color and icon.
 */
package com.daldatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cimen.daldatix.R;
import com.daldatix.model.ClerkRelatedStoreListModel;

import java.util.List;

public class HomeDialogAdapter extends ArrayAdapter<ClerkRelatedStoreListModel> {

    private Context context;
    private int selectedPosition;

    public HomeDialogAdapter(Context context, int resource, int textViewResourceId,
            List<ClerkRelatedStoreListModel> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        // The third constructor argument is both passed to ArrayAdapter and kept as the chosen row
        // index; a value of 0 marks the first store.
        this.selectedPosition = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.home_dialog, null);
        }
        ClerkRelatedStoreListModel obj = getItem(position);
        // The row's tag holds its store model, so code holding the row view can get the item back.
        convertView.setTag(obj);
        TextView nameTV = (TextView) convertView.findViewById(R.id.tv_store_name);
        RadioButton check_rb = (RadioButton) convertView.findViewById(R.id.check_rb);
        // Both branches set the color and the icon because a reused row may still carry the other
        // state.
        if (position == selectedPosition) {
            nameTV.setTextColor(context.getResources().getColor(R.color.pink));
            check_rb.setBackgroundResource(R.drawable.icon_xuanze);
        } else {
            nameTV.setTextColor(context.getResources().getColor(R.color.gray9));
            check_rb.setBackgroundResource(R.drawable.icon_weixuanze);
        }
        nameTV.setText(obj.getStore_name());
        return convertView;
    }

}
