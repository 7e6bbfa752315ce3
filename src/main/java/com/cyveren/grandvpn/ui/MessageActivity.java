/*
 * Shows one message's content in the device language. The message arrives either whole, as a
 * "message" extra, or as a "messageId" extra. The presenter loads a message by id and reports
 * through the view methods below; with neither extra, the screen closes at once. Back on a screen
 * opened by id goes to the message list instead of simply returning.
 */
package com.cyveren.grandvpn.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveren.grandvpn.R;
import com.cyveren.grandvpn.bean.MessageBean;
import com.cyveren.grandvpn.util.AppInfo;
import com.cyveren.grandvpn.util.AppInjector;

public class MessageActivity extends AppCompatActivity implements MessageDetailContract.MessageDetailView {
    TextView contentView;
    ProgressDialog progressDialog;
    MessageBean message;
    MessageDetailContract.MessageDetailPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        bindViews();
        // The presenter is created after bindViews, so contentView exists before a loaded message
        // is shown.
        presenter = new MessagePresenterImpl(AppInjector.provideMessageRepository(this), this);
        // A full message takes precedence over an id when both extras are present.
        if (getIntent().hasExtra("message")) {
            message = getIntent().getParcelableExtra("message");
            showContent();
        } else if (getIntent().hasExtra("messageId")) {
            String messageId = getIntent().getStringExtra("messageId");
            presenter.loadMessage(messageId);
        } else {
            finish();
        }
    }

    private void bindViews() {
        contentView = findViewById(R.id.message_content);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A screen opened by id starts the message list and closes itself; otherwise
                // normal back navigation is used.
                if (getIntent().hasExtra("messageId")) {
                    Intent intent = new Intent(MessageActivity.this, MessageListActivity.class);
                    startActivity(intent);
                    MessageActivity.this.finish();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    private void showContent() {
        // A null message leaves the content text unchanged.
        if (message != null) {
            if (AppInfo.isChineseLocale(this)) {
                contentView.setText(message.getContent_zh());
            } else {
                contentView.setText(message.getContent_en());
            }
        }
    }

    @Override
    public void showMessage(MessageBean message) {
        this.message = message;
        showContent();
    }

    @Override
    public void showError() {
        Toast.makeText(this, R.string.message_load_failure, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        if (progressDialog == null) {
            // The dialog is created once, indeterminate and not cancelable, and reused on later
            // loads.
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.loading), "", true, false);
        } else {
            progressDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open progress dialog before the activity goes, then stops the presenter.
        hideLoading();
        presenter.stop();
        super.onDestroy();
    }
}
