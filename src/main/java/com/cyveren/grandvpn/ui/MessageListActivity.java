/*
 * Shows the newest messages in a swipe-menu list. onCreate builds a MessageListPresenterImpl over
 * the injected message repository and starts it. The presenter then drives the screen through
 * showLoading, then showMessages or showError, then hideLoading. The adapter and the item click
 * handler both read the messages field by position, so the list only changes through showMessages.
 * Tapping a row opens MessageActivity with that message, and a reload button shown after an error
 * asks the presenter to load again.
 */
package com.cyveren.grandvpn.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cyveren.grandvpn.R;
import com.cyveren.grandvpn.bean.MessageBean;
import com.cyveren.grandvpn.swipemenu.SwipeMenuListView;
import com.cyveren.grandvpn.util.AppInfo;
import com.cyveren.grandvpn.util.AppInjector;
import com.cyveren.grandvpn.util.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageListActivity extends AppCompatActivity implements MessageListContract.MessageListView{
    ProgressDialog progressDialog;
    SwipeMenuListView messageList;
    Button reloadButton;
    MessageListContract.MessageListPresenter presenter;
    /**
     * Set only by showMessages and read by position in the adapter and the click handler; the
     * adapter is attached only after it is set.
     */
    List<MessageBean> messages;
    /**
     * Used to stamp the local time of the last successful load into preferences in the form
     * yyyy-MM-dd HH:mm:ss.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initViews();
        // start shows the loading dialog at once and requests messages; the result is posted to
        // the main thread, so it runs after onCreate, once initViews has bound the widgets it
        // touches.
        presenter = new MessageListPresenterImpl(AppInjector.provideMessageRepository(this), this);
        presenter.start();
    }
    private void initViews(){
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens MainActivity explicitly and finishes this screen rather than relying
                // on the back stack.
                Intent intent = new Intent(MessageListActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        messageList = findViewById(R.id.list_messages);
        reloadButton = findViewById(R.id.reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload takes the same path as the first load, so the dialog shows again and a
                // success hides this button.
                presenter.loadMessages();
            }
        });
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessageListActivity.this,MessageActivity.class);
                // The position indexes straight into messages, which matches the adapter's order.
                // putExtra must accept MessageBean, so it is Serializable or Parcelable.
                intent.putExtra("message",messages.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void showMessages(List<MessageBean> messages) {
        this.messages = messages;
        reloadButton.setVisibility(View.GONE);
        messageList.setVisibility(View.VISIBLE);
        // A new adapter is set on every load instead of notifying the old one; the adapter reads
        // the messages field that was just replaced.
        messageList.setAdapter(new MessageAdapter());
        // Records when messages were last shown, as formatted local time; this runs only on
        // success, never from showError.
        PreferenceHelper.setLastMessageDate(MessageListActivity.this, dateFormat.format(new Date(System.currentTimeMillis())) );
    }

    @Override
    public void showError() {
        reloadButton.setVisibility(View.VISIBLE);
        messageList.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        if(progressDialog == null){
            // The dialog is created once, indeterminate and not cancelable, then reused with show
            // on later loads.
            progressDialog = ProgressDialog.show(MessageListActivity.this,getResources().getString(R.string.loading),"",true,false);
        }else{
            progressDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        // The checks let this run when no dialog was ever created or it is already closed.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with presenter.start() in onCreate, so each presenter made here is stopped once.
        // A load that is still pending never hides the dialog, so it is closed here.
        hideLoading();
        presenter.stop();
        super.onDestroy();
    }
    class MessageAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the holder stored in their tag, so the view lookups run only
            // when a row is first inflated.
            if(convertView != null){
                viewHolder = (ViewHolder) convertView.getTag();
            }else{
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_message,null);
                viewHolder.titleView = convertView.findViewById(R.id.title);
                viewHolder.timeView = convertView.findViewById(R.id.time);
                viewHolder.contentView = convertView.findViewById(R.id.content);
                convertView.setTag(viewHolder);
            }
            // Chinese locales get the _zh title and content, all others the _en pair; the time
            // text is the same in both.
            if(AppInfo.isChineseLocale(MessageListActivity.this)){
                viewHolder.titleView.setText(messages.get(position).getTitle_zh());
                viewHolder.contentView.setText(messages.get(position).getContent_zh());
            }else{
                viewHolder.titleView.setText(messages.get(position).getTitle_en());
                viewHolder.contentView.setText(messages.get(position).getContent_en());
            }
            viewHolder.timeView.setText(messages.get(position).getCreate_at());

            return convertView;
        }
        class ViewHolder{
            TextView titleView;
            TextView timeView;
            TextView contentView;
        }
    }
}
