/*
 * ListView adapter over a list it holds by reference. Each row shows a user's nickname and, from
 * the bean, the down stream's rate, its loss percentage and its current delay.
 */
package com.zalnotra.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.entity.UpAndDownNetWorkBean;

import java.util.List;

/** The network of the others on stage: a row each, their down stream's rate, loss and delay. */
public class NetworkStatusAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<UpAndDownNetWorkBean> list;

    public NetworkStatusAdapter(Activity activity, List<UpAndDownNetWorkBean> list) {
        this.activity = activity;
        // Not copied: whoever changes this list must notify the adapter. A null list is allowed
        // and shows no rows.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.tk_item_network_status, parent, false);
        }
        // The list can be null only when getCount is 0, in which case getView is not called.
        UpAndDownNetWorkBean b = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_network_name)).setText(b.getNickName());
        ((TextView) convertView.findViewById(R.id.tv_network_bits)).setText(b.getDownBitsPerSecond() / 1024 + "kb/s");
        long total = b.getDownTotalPackets();
        ((TextView) convertView.findViewById(R.id.tv_network_lost)).setText(total <= 0 ? "0%" : b.getDownPacketsLost() * 100 / total + "%");
        ((TextView) convertView.findViewById(R.id.tv_network_delay)).setText(b.getDownCurrentDelay() + "ms");
        return convertView;
    }
}
