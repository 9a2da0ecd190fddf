/*
 * WifiMainFragment passes each scan's rows in through setItems, and the adapter doubles as the
 * ListView's item-click listener. Row taps and share-button taps both look up the BSSID's shared
 * password but go to different callbacks: ConnectResultCallback here, and SharePermitCallback
 * through ShareButtonListener.
 */
package kr.mirino.phoneusage.wifi.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import demo.galmoori.datausage.R;

import java.util.ArrayList;
import java.util.List;

import kr.mirino.phoneusage.wifi.location.WifiPasswordRequest;
import kr.mirino.phoneusage.wifi.model.WifiItem;

/** The list's rows; a tapped row asks for the network's shared password (ConnectResultCallback). */
class WifiListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    final WifiMainFragment fragment;
    /**
     * Starts empty, so getCount is 0 before the first scan. setItems keeps the caller's list
     * itself, not a copy.
     */
    private List<WifiItem> items = new ArrayList<WifiItem>();

    WifiListAdapter(WifiMainFragment fragment) {
        this.fragment = fragment;
    }

    void setItems(List<WifiItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WifiItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever setItems reorders the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; a new one is inflated only when none is offered.
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifi_list_item, parent, false);

        WifiItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.txt_wifi_ssid)).setText(item.getWifiSSID());
        ((TextView) convertView.findViewById(R.id.txt_wifi_lock)).setText(item.isLock() ? R.string.wifi_list_lock : R.string.wifi_list_open);
        // A new listener on every bind keeps a recycled row's button tied to the item now shown,
        // not the one the row was first made for.
        convertView.findViewById(R.id.btn_wifi_share).setOnClickListener(new ShareButtonListener(fragment, item));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WifiItem item = getItem(position);
        WifiPasswordRequest request = new WifiPasswordRequest();
        request.setParam("req=req_wifi_password&wifi_bssid=" + item.getWifiBSSID());
        request.execute(new ConnectResultCallback(this, item));
    }
}
