/*
 * Lets the user pick one method from a plain ArrayAdapter over the cipher's method array. The
 * activity finishes on the first tap, so the caller gets at most one method back.
 */
package com.cyveren.grandvpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyveren.grandvpn.R;
import com.cyveren.grandvpn.core.ShadowsocksCipher;

/**
 * Lists the encryption methods the VPN service speaks; a tap returns the method as "method".
 */
public class ListEncryptMethodsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_encrypt_methods);
        ListView methodList = findViewById(R.id.list_methods);
        // The adapter shows the array in order, so a row's position is its index in METHODS.
        methodList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ShadowsocksCipher.METHODS));
        methodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This indexes the same array the adapter shows, which maps the tapped row
                // straight to its method name.
                setResult(RESULT_OK, new Intent().putExtra("method", ShadowsocksCipher.METHODS[position]));
                finish();
            }
        });
    }
}
