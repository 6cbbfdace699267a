/*
 * Stand-in for Microchip's MLDP terminal class MldpBluetoothScanActivity (not served by any
 * registry): a plain list of the simulated lanterns in range.
 */
package com.microchip.mldpterminal3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.avlite.avlitepro.R;
import com.calnotro.ui.activities.LanternBleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the lanterns in range; choosing one opens the lantern screen for it and leaves the scan.
 */
public class MldpBluetoothScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mldp_scan_title);

        final List<SimulatedLantern> lanterns = SimulatedLantern.all();
        List<String> rows = new ArrayList<String>();
        for ( SimulatedLantern lantern : lanterns )
            rows.add(lantern.getName() + "\n" + lantern.getAddress());

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SimulatedLantern lantern = lanterns.get(position);
                Intent intent = new Intent(MldpBluetoothScanActivity.this, LanternBleActivity.class);
                intent.putExtra("BLE_SCAN_DEVICE_ADDRESS", lantern.getAddress());
                intent.putExtra("BLE_SCAN_DEVICE_NAME", lantern.getName());
                startActivity(intent);
                finish();
            }
        });
        setContentView(list);
    }
}
