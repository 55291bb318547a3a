/*
 * Fills each row of a record list from one BackIntegrtionListModel: balance, member name, receipt
 * code, record type and time. Blank fields still set text, so a reused row never keeps the
 * previous item's values. The summary color follows the sign of the balance.
 */
package com.daldatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cimen.daldatix.R;
import com.daldatix.model.BackIntegrtionListModel;
import com.daldatix.utils.Utils;

import java.util.List;

public class RecordIntegralAdapter extends ArrayAdapter<BackIntegrtionListModel> {

    private Context context;

    public RecordIntegralAdapter(Context context, int resource, List<BackIntegrtionListModel> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myintegral_listview, null);
        }
        BackIntegrtionListModel obj = getItem(position);
        convertView.setTag(obj);
        TextView tv_balance = (TextView) convertView.findViewById(R.id.tv_balance);
        // String.valueOf turns the balance into text whatever its numeric type, so a value of -12
        // shows as -12.
        tv_balance.setText(String.valueOf(obj.getBalance()));
        TextView tv_real_name = (TextView) convertView.findViewById(R.id.tv_real_name);
        if (Utils.notBlank(obj.getReal_name())) {
            // A blank name keeps the label alone, so every row shows the same fields.
            tv_real_name.setText("消费会员："+obj.getReal_name());
        } else {
            tv_real_name.setText("消费会员：");
        }
        TextView tv_mapping_type = (TextView) convertView.findViewById(R.id.tv_mapping_type);
        if (Utils.notBlank(obj.getMerchant_order())) {
            tv_mapping_type.setText("小票编码："+obj.getMerchant_order());
        } else {
            tv_mapping_type.setText("小票编码：");
        }
        TextView tv_summary = (TextView) convertView.findViewById(R.id.tv_summary);
        if (Utils.notBlank(obj.getRecord_type_name())) {
            tv_summary.setText(obj.getRecord_type_name());
        } else {
            tv_summary.setText("");
        }
        // negative balances are shown in green, others in pink
        if (String.valueOf(obj.getBalance()).contains("-")){
            // The test is on the text form: a balance of -5 gives "-5" and green2, while 0 or 5
            // give pink.
            tv_summary.setTextColor(context.getResources().getColor(R.color.green2));
        }else{
            tv_summary.setTextColor(context.getResources().getColor(R.color.pink));
        }
        TextView tv_create_time = (TextView) convertView.findViewById(R.id.tv_order_time);
        // Empty text is set for a blank time so a reused row drops the earlier date.
        if (Utils.notBlank(obj.getCreate_time())){
            tv_create_time.setText(Utils.timeStamp2Date(obj.getCreate_time()));
        }else{
            tv_create_time.setText("");
        }
        return convertView;
    }

}
