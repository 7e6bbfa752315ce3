/*
 * Launch screen that decides where the app goes next. onCreate registers the push installation and
 * builds a StartPresenter; onResume resets the retry count and starts the presenter, and onPause
 * stops it. When the newest version arrives, a higher app code opens UpdateActivity. Otherwise a
 * higher server code asks the presenter to sync, and anything else opens MainActivity directly.
 * Version and sync failures retry through the presenter until the shared counter reaches three.
 */
package com.cyveren.grandvpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.cyveren.grandvpn.R;
import com.cyveren.grandvpn.util.AppInjector;

public class StartActivity extends AppCompatActivity implements StartContract.StartView{
    private StartContract.Presenter presenter;
    private Intent intent;
    /**
     * retryCount is shared by onVersionError and onServerSyncError. It is reset on resume and
     * when a version is received.
     */
    private int updateServerCode,retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        setupPush();
        // create presenter
        presenter = new StartPresenter( AppInjector.provideVersionSource(this), AppInjector.providePointRepository(this) ,this);
        setPresenter(presenter);
    }

    public void setPresenter(StartContract.Presenter presenter) {
    }

    @Override
    public void showNewestVersion(AVObject versionInfo) {
        Log.i("StartActivity",versionInfo.toJSONObject().toString());
        retryCount = 0;
        // The app code is compared first. For example, remote 12 against installed 11 opens the
        // update screen, and the server code is not looked at.
        if (versionInfo.getInt("code") > presenter.getCurrentVersionCode()){
            UpdateActivity.start(this,versionInfo);
        }else{
            //版本号一致时判断服务器的版本
            updateServerCode = versionInfo.getInt("isUpdateServer");
            int serverVersion = presenter.getCurrentServerVersion();
            Log.i("StartActivity",updateServerCode + "\uff0d" + serverVersion);
            // For example, remote 4 against a stored 3 starts a sync and waits for its callback;
            // an equal or lower code opens the main screen at once.
            if(updateServerCode > serverVersion){
                presenter.syncServerVersion(updateServerCode);
            }else{
                intent = new Intent(this,MainActivity.class);
                startActivity(intent);
                finish();
            }

        }
    }

    @Override
    public void onVersionError() {
        retryCount++;
        // Each retry restarts the whole version request. Counting from zero, the first two
        // failures retry and the third falls through to the fallback below.
        if(retryCount < 3){
            presenter.start();
        }else{
            //如果本地已经保存了服务器版本，且大于－1,就不进行网络刷新
            if(presenter.getCurrentServerVersion() > -1){
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }else{
                Toast.makeText(this,R.string.error_network,Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onPointsLoaded() {
        intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onServerSyncError() {
        // The counter is checked before it is incremented. Starting from the zero set in
        // showNewestVersion, the first three failures retry and the fourth shows the toast.
        if(retryCount < 3){
            presenter.syncServerVersion(updateServerCode);
        }else{
            Toast.makeText(this,R.string.error_network,Toast.LENGTH_SHORT).show();
        }
        retryCount ++;
    }

    @Override
    protected void onResume() {
        // Reset before start, so every return to this screen gets a full set of retries.
        retryCount = 0;
        presenter.start();
        super.onResume();
    }

    @Override
    protected void onPause() {
        presenter.stop();
        super.onPause();
    }

    /**
     * Saves this device's push installation in the background and sets MainActivity as the default
     * activity for push callbacks.
     */
    private void setupPush(){
        // 保存安装信息
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if(e == null){
                    String installationId = AVInstallation.getCurrentInstallation().getInstallationId();
                }
            }
        });
        // 设置默认打开的 Activity
        PushService.setDefaultPushCallback(this, MainActivity.class);
    }
}
