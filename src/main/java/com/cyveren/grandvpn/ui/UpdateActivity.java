/*
 * Shows the newest version record and lets the user ignore it, download the APK or install it. The
 * record arrives either as a string extra put there by start or, when that is absent, as the first
 * object of a Version query. showVersionInfo fills the screen, derives the APK file name and wires
 * the buttons. Download results are posted to the handler as 1000, 1001 or 1002, which open the
 * progress dialog, install the saved file or report failure on the main thread. Before installing,
 * the archive's package name and signatures must match this app's, otherwise the file is deleted.
 */
package com.cyveren.grandvpn.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.ProgressCallback;
import com.cyveren.grandvpn.R;
import com.cyveren.grandvpn.util.AppInfo;
import com.cyveren.grandvpn.util.PreferenceHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class UpdateActivity extends AppCompatActivity{
    /**
     * Null until it is parsed from the extra or fetched; the click handlers that read it are set
     * up only in showVersionInfo, after it is assigned.
     */
    AVObject versionInfo;
    private String storageDir = Environment.getExternalStorageDirectory().getPath();
    /**
     * Set only in showVersionInfo when the record's code differs from the installed one, which is
     * also the only case that shows the download and install controls.
     */
    private String apkName ="";
    /**
     * Created on the main thread when the activity is constructed, so messages sent from the
     * download callbacks run their UI work there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1000 is posted right after the download is requested and opens the dialog that the
            // progress callback then updates.
            if (msg.what == 1000) {
                //更新进度条
                showDownloadDialog();
            }
            // 1001 installs the file at storageDir/apkName, the same path saveFile has just
            // written.
            if(msg.what == 1001){
                //下载完成，开始安装
                updateButton.setText(R.string.install);
                progressDialog.dismiss();
                File file = new File(storageDir,apkName);
                installApk(file);
            }
            // 1002 follows a failed download; the button label is left as Download, so the user
            // can try again.
            if(msg.what == 1002){
                progressDialog.dismiss();
                Toast.makeText(UpdateActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }
    };

    private ProgressDialog progressDialog;
    TextView currentVersionView,latestVersionView,contentView;
    private Button updateButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        bindViews();
        // The extra is the string start put there; if it cannot be parsed, the screen closes
        // instead of showing partial data.
        if(getIntent().hasExtra("version_info")){
            String infoJson = getIntent().getStringExtra("version_info");
            try {
                versionInfo = AVObject.parseAVObject(infoJson);
                showVersionInfo();
            } catch (Exception e) {
                finish();
                e.printStackTrace();
            }
        }else{
            // Without the extra the record is fetched here, and the screen fills in when the query
            // returns.
            fetchLatestVersion();
        }
    }
    private void bindViews(){
        contentView = findViewById(R.id.update_content);
        updateButton = findViewById(R.id.update);
        currentVersionView = findViewById(R.id.current_version);
        latestVersionView = findViewById(R.id.latest_version);
    }
    private void showVersionInfo(){
        currentVersionView.setText(AppInfo.getVersionName(UpdateActivity.this));
        latestVersionView.setText(versionInfo.getString("name"));
        // Equal codes mean the app is current. The description and bottom controls are hidden and
        // no APK name is set.
        if(versionInfo.getInt("code") == AppInfo.getVersionCode(this)){
            contentView.setVisibility(View.GONE);
            findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }else{
            contentView.setVisibility(View.VISIBLE);
            if(AppInfo.isChineseLocale(this)){
                contentView.setText(versionInfo.getString("des_zh"));
            }else{
                contentView.setText(versionInfo.getString("des_en"));
            }

            //apk的文件名
            apkName = "Brickforward."+versionInfo.getString("name")+".apk";
            findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.ignore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the ignored code in preferences before going to the main screen.
                    PreferenceHelper.saveIgnoredVersion(UpdateActivity.this,versionInfo.getInt("code"));
                    Intent intent = new Intent(UpdateActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            // A file left from an earlier download under the same name makes the button read
            // Install.
            if(new File(storageDir,apkName).exists()){
                //已经存在就显示为安装，点击时直接安装
                updateButton.setText(R.string.install);
            }else{
                updateButton.setText(R.string.download);
            }
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File file = new File(storageDir,apkName);
                    // Existence is checked again on click, because a failed signature check can
                    // delete the file after the label was set.
                    if(file.exists()){
                        installApk(file);
                    }else{
                        downloadApk();
                    }

                }
            });
        }
    }
    private void installApk(File file){
        // An archive that fails the check is deleted and the button reverts to Download, so the
        // next click fetches a new copy.
        if(!isSignedLikeThisApp(file)){
            file.delete();
            updateButton.setText(R.string.download);
            Toast.makeText(UpdateActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        //执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }
    private boolean isSignedLikeThisApp(File file){
        PackageManager pm = getPackageManager();
        // Reads the archive's package name and signing certificates without installing it; null
        // means the file could not be read as a package.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        // Rejects archives whose package name differs from this app's.
        if(archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)){
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Both arrays must be present and this app's must be non-empty. Arrays.equals compares
            // them element by element in order, so a different count or order counts as a
            // mismatch.
            return own.signatures != null && own.signatures.length > 0
                    && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package info cannot be read, the archive is treated as not
            // matching.
            return false;
        }
    }
    private void downloadApk(){
        new Thread(new Runnable() {

            @Override

            public void run() {
                versionInfo.getAVFile("file").getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] bytes, AVException e) {
                        if (e == null) {
                            Toast.makeText(UpdateActivity.this, "\u4e0b\u8f7d\u5b8c\u6210", Toast.LENGTH_SHORT).show();
                            // The bytes are written before 1001 is sent. saveFile reports write
                            // errors only by printing them, and installApk's archive check then
                            // rejects a file that is missing or incomplete.
                            saveFile(bytes,storageDir,apkName);
                            handler.sendEmptyMessage(1001);
                        }else{
                            handler.sendEmptyMessage(1002);
                            Toast.makeText(UpdateActivity.this, "e:"+e, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new ProgressCallback() {
                    @Override
                    public void done(Integer integer) {
                        // The dialog's maximum is 100, so each value sets the bar directly on that
                        // 0 to 100 scale.
                        progressDialog.setProgress(integer);
                        Log.i("progress","\u8fdb\u5ea6\uff1a"+integer);
                    }
                });
                // getDataInBackground returns before the data arrives, so this is posted while the
                // download is still running.
                handler.sendEmptyMessage(1000);
            }
        }).start();

    }

    /**
     * 保存文件
     *
     * @param bytes
     * @param path
     *            手机保存路径
     * @param fileName
     */
    public void saveFile(byte[] bytes, String path, String fileName) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            File rootFile = new File(path);
            // Creates the target directory when it is missing, and deletes a file with the same
            // name before rewriting it.
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
            File file = new File(path + File.separator + fileName);
            if(file.exists()){
                //如果已存在就删除
                file.delete();
            }
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
            Log.i("file_path",file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered stream flushes it and also closes fos; the later close on fos
            // then has no further effect.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * A new horizontal dialog for each download, with a range of 0 to 100 and not cancelable by
     * Back, so it stays up until 1001 or 1002 dismisses it.
     */
    private void showDownloadDialog() {
        progressDialog = new ProgressDialog(this);
        // 设置进度条风格，风格为长形，有刻度的
        progressDialog.setTitle(R.string.downloading);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //设置进度最大
        progressDialog.setMax(100);

        // 设置ProgressDialog 是否可以按退回按键取消
        progressDialog.setCancelable(false);

        progressDialog.show();
    }
    private void fetchLatestVersion(){
        // progressDialog covers the query wait here; showDownloadDialog later replaces it with the
        // download dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.loading);
        progressDialog.show();
        AVQuery<AVObject> query = new AVQuery<>("Version");
        query.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                progressDialog.dismiss();
                // A failed or empty query only closes the dialog, so the version details stay
                // empty.
                if(e == null && avObject != null){
                    versionInfo=avObject;
                    showVersionInfo();
                }
            }
        });
    }

    public static void start(Context context ,AVObject versionInfo){
        Intent intent = new Intent(context,UpdateActivity.class);
        // The record is passed as a string, which onCreate turns back into an AVObject with
        // parseAVObject.
        intent.putExtra("version_info",versionInfo.toString());
        context.startActivity(intent);
    }
}
