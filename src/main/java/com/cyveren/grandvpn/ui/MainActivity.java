package com.cyveren.grandvpn.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cyveren.grandvpn.R;
import com.cyveren.grandvpn.adapter.PointAdapter;
import com.cyveren.grandvpn.bean.PointBean;
import com.cyveren.grandvpn.core.LocalVpnService;
import com.cyveren.grandvpn.util.AppInfo;
import com.cyveren.grandvpn.util.AppInjector;
import com.cyveren.grandvpn.util.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 主页面
 */

public class MainActivity extends AppCompatActivity implements LocalVpnService.VpnStateListener, MainContract.MainView {
    private Button connectButton;
    private ImageView messageIcon, defaultPointIcon;
    private TextView defaultPointName;
    /**
     * Mirrors the service state: onConnectionChanged and onActivityResult update it, and
     * onConnectClick reads it to choose between stopping and starting.
     */
    private boolean connected = false;
    private AlertDialog connectHintDialog, tipsDialog, waitingDialog;
    private InterstitialAd interstitialAd;
    private MainPresenterImpl mainPresenter;
    private PointBean defaultPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The presenter needs both repositories: points for the current point and messages for the
        // unread count.
        mainPresenter = new MainPresenterImpl(AppInjector.providePointRepository(this), AppInjector.provideMessageRepository(this), this);
        mainPresenter.start();
        bindViews();
        // Registered here and removed in onDestroy, so service state changes reach this screen
        // while it exists.
        LocalVpnService.addStateListener(this);
        initAds();
    }

    /**
     * 绑定ui
     */
    private void bindViews() {
        connectButton = findViewById(R.id.bt_connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConnectClick();
            }
        });
        messageIcon = findViewById(R.id.message);
        defaultPointIcon = findViewById(R.id.default_point_icon);
        defaultPointName = findViewById(R.id.default_point_name);
        if (connected)
            connectButton.setBackgroundResource(R.drawable.connected);
        else {
            connectButton.setBackgroundResource(R.drawable.toconnect);
        }
        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMessages();
            }
        });
        findViewById(R.id.action_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPointList();
            }
        });
        findViewById(R.id.hint_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMessages();
            }
        });
        // Brings the button in line with the service's current running flag when the screen is
        // built; onConnectionChanged does not read the state text.
        onConnectionChanged("", LocalVpnService.isRunning);
    }

    /**
     * 在连接按钮点击
     *
     */
    private void onConnectClick() {
        Log.i("MainActivity", "点击连接");
        if (connected) {
            // Disconnecting only clears the static isRunning flag; no stop call is made from here.
            LocalVpnService.isRunning = false;
            Log.i("MainActivity", "关闭连接");
        } else {
            // If an ad is loaded and a connection is not allowed, the ad hint is shown. If a
            // connection is allowed, the VPN starts whether or not an ad is loaded. If it is not
            // allowed and no ad is loaded, the waiting dialog is shown.
            if (interstitialAd.isLoaded() && !PreferenceHelper.isConnectAllowed(this)) {
                Log.i("MainActivity", "点击广告提示");
                showConnectHintDialog();
            } else {
                if (PreferenceHelper.isConnectAllowed(this)) {
                    Log.i("MainActivity", "启动vpn");
                    startVpn();
                } else {
                    showWaitingDialog();
                }
            }
        }
    }

    @Override
    public void onConnectionChanged(String state, Boolean isConnected) {
        if (isConnected) {
            Toast.makeText(this, R.string.connect_success, Toast.LENGTH_SHORT).show();
        }
        connected = isConnected;
        // A successful connection clears the permission, so the next connect tap goes through the
        // ad or waiting path again unless the permission is granted again.
        if (isConnected && PreferenceHelper.isConnectAllowed(this)) {
            PreferenceHelper.setConnectAllowed(this, false);
        }
        if (connected) {
            connectButton.setBackgroundResource(R.drawable.connected);
        } else {
            connectButton.setBackgroundResource(R.drawable.toconnect);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The consent screen from LocalVpnService.prepare returns here, and only approval starts
        // the service.
        if (requestCode == REQUEST_CONNECT_VPN) {
            if (resultCode == RESULT_OK) {
                startVpnService();
            } else {
                connected = false;
                logMessage("canceled.");
            }
        } else {
            // Returning from the point list, with any result, marks the VPN stopped and reloads
            // the current point, so a later connect uses the point chosen there.
            if (requestCode == REQUEST_CHOOSE_POINT) {
                connected = false;
                connectButton.setBackgroundResource(R.drawable.toconnect);
                LocalVpnService.isRunning = false;
                mainPresenter.loadCurrentPoint();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void refreshDefaultPoint() {
        defaultPointName.setText(defaultPoint.getName());
        // The icon is looked up from the point's name, not from another field.
        defaultPointIcon.setImageResource(PointAdapter.getIconResource(defaultPoint.getName()));
    }

    private void initAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // 加载新广告
                loadInterstitial();
                // After the ad closes, the tips dialog appears only if the VPN is still not
                // running.
                if (!LocalVpnService.isRunning) {
                    showTipsDialog();
                }
            }

            @Override
            public void onAdLeftApplication() {
                // Clicking through the ad, which leaves the app, is what starts the VPN in the ad
                // path.
                startVpn();
                super.onAdLeftApplication();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is retried at once, with no delay or retry limit here.
                loadInterstitial();
                super.onAdFailedToLoad(errorCode);
            }
        });
        loadInterstitial();
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void loadInterstitial() {
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }

    private static final int REQUEST_CONNECT_VPN = 1985;
    private static final int REQUEST_CHOOSE_POINT = 1000;

    private void startVpn() {
        // A null intent means no consent screen is needed and the service starts at once;
        // otherwise that screen is shown and onActivityResult starts the service on approval.
        Intent intent = LocalVpnService.prepare(this);
        if (intent == null) {
            Log.i("MainActivity", "startVPNService");
            startVpnService();
        } else {
            startActivityForResult(intent, REQUEST_CONNECT_VPN);
        }
    }

    /**
     * 启动vpn服务
     */
    private void startVpnService() {
        String url = "ss://" + defaultPoint.getMethod() + ":" + defaultPoint.getPassword() + "@" +
                defaultPoint.getIp() + ":" + defaultPoint.getPort();

        if (!AppInfo.isValidSsUrl(url)) {
            Log.i("MainActivity", "url无效:" + url);
            // An invalid URL aborts without starting the service, and resetting the connected flag
            // is queued on the button's message queue.
            connectButton.post(new Runnable() {
                @Override
                public void run() {
                    connected = false;
                }
            });
            return;
        } else {
            Log.i("MainActivity", "启动LocalVpnService");
        }
        // The URL reaches the service through this static field, so it must be set before
        // startService.
        LocalVpnService.proxyUrl = url;
        startService(new Intent(this, LocalVpnService.class));
    }

    private void showConnectHintDialog() {
        if (connectHintDialog == null) {
            // Each dialog is built once and reused on later taps.
            connectHintDialog = new AlertDialog.Builder(this).setTitle(R.string.hint)
                    .setMessage(R.string.connect_hint).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (connectHintDialog != null && connectHintDialog.isShowing()) {
                                connectHintDialog.dismiss();
                            }
                            // Confirming the hint shows the interstitial; what happens next is
                            // driven by the ad listener set in initAds.
                            interstitialAd.show();
                        }
                    }).create();
        }
        connectHintDialog.show();
    }

    private void showTipsDialog() {
        if (tipsDialog == null) {
            tipsDialog = new AlertDialog.Builder(this).setTitle(R.string.hint)
                    .setMessage(R.string.tips_string).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (tipsDialog != null && tipsDialog.isShowing()) {
                                tipsDialog.dismiss();
                            }
                        }
                    }).create();
        }
        tipsDialog.show();
    }

    private void showWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = new AlertDialog.Builder(this).setTitle(R.string.hint)
                    .setMessage(R.string.waiting_string).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                        }
                    }).create();
        }
        waitingDialog.show();
    }

    @Override
    public void showCurrentPoint(PointBean currentPoint) {
        // The point is kept here because openPointList and startVpnService both read it.
        this.defaultPoint = currentPoint;
        refreshDefaultPoint();
    }

    @Override
    public void showUnreadCount(int unReadCount) {
        // Any unread message turns the icon green and shows the hint banner; a count of zero hides
        // the banner.
        if (unReadCount > 0) {
            messageIcon.setImageResource(R.drawable.ic_message_green_400_24dp);
            findViewById(R.id.hint_message).setVisibility(View.VISIBLE);
        } else {
            messageIcon.setImageResource(R.drawable.ic_message_grey_700_24dp);
            findViewById(R.id.hint_message).setVisibility(View.GONE);
        }
    }

    private void openMessages() {
        Intent intent = new Intent(this, MessageListActivity.class);
        startActivity(intent);
    }

    /**
     * 打开服务器列表页面
     */
    private void openPointList() {
        Intent intent = new Intent(this, ListPointActivity.class);
        intent.putExtra("select_point", defaultPoint);
        // REQUEST_CHOOSE_POINT makes onActivityResult reset the connection when the list closes.
        startActivityForResult(intent, REQUEST_CHOOSE_POINT);
    }

    @Override
    public void logMessage(String message) {
        Log.i(AppCompatActivity.class.getSimpleName(), message);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking is paired between onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter and unregisters the state listener added in onCreate.
        mainPresenter.stop();
        LocalVpnService.removeStateListener(this);
        super.onDestroy();
    }
}
