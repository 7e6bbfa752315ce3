/*
 * Turns push broadcasts into system notifications. onReceive parses a JSON payload from the
 * "com.avos.avoscloud.Data" extra and pulls out the type, a nested info object and an optional
 * messageId. It then picks the Chinese or English title and content by the device locale. Type
 * 2001 posts a message notification that opens MessageActivity with the messageId, and type 2002
 * posts an update notification that opens UpdateActivity; any other payload is only logged.
 */
package com.cyveren.grandvpn.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.cyveren.grandvpn.R;
import com.cyveren.grandvpn.util.AppInfo;

public class LeanCloudPussMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().containsKey("com.avos.avoscloud.Data")) {
            JSONObject dataJson = JSONObject.parseObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
            if (dataJson != null) {
                // These defaults mean a payload without type or info fails the check below and
                // shows nothing.
                int type = 0;
                JSONObject info = null;
                String messageId = "";
                if (dataJson.containsKey("type")) {
                    type = dataJson.getInteger("type");
                }
                if (dataJson.containsKey("info")) {
                    // info arrives as a JSON string inside the payload, so it is parsed a second
                    // time.
                    info = JSONObject.parseObject(dataJson.getString("info"));
                }
                if (dataJson.containsKey("messageId")) {
                    messageId = dataJson.getString("messageId");
                }
                Log.i("push_message", dataJson.toJSONString());
                // A nonzero type and an info object are both required; for example, {"type":2001}
                // alone is logged but posts no notification.
                if (type != 0 && info != null) {
                    // Missing keys give null strings, which are passed to the notification builder
                    // as they are.
                    String titleEn = info.getString("title_en");
                    String titleZh = info.getString("title_zh");
                    String contentEn = info.getString("content_en");
                    String contentZh = info.getString("content_zh");
                    if (type == 2001) {
                        if (AppInfo.isChineseLocale(context)) {
                            showMessageNotification(context, titleZh, contentZh, messageId);
                        } else {
                            showMessageNotification(context, titleEn, contentEn, messageId);
                        }
                    }
                    if (type == 2002) {
                        //推送更新通知
                        if (AppInfo.isChineseLocale(context)) {
                            showUpdateNotification(context, titleZh, contentZh);
                        } else {
                            showUpdateNotification(context, titleEn, contentEn);
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示站内消息
     */
    public void showMessageNotification(Context context, String title, String content, String messageId) {
        Intent notificationIntent = new Intent(context, MessageActivity.class);
        // Casting milliseconds to int keeps only the low 32 bits, which still gives notifications
        // posted at different milliseconds different ids, so a later one does not replace an
        // earlier one.
        int notificationId = (int) System.currentTimeMillis();
        notificationIntent.putExtra("messageId", messageId);
        // The request code is the notification id, so each notification keeps its own messageId.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // DEFAULT_ALL applies the system sound, vibration and light defaults, and auto-cancel
        // clears the notification once it is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(content).setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * 通知更新
     */
    public void showUpdateNotification(Context context, String title, String content) {
        Intent notificationIntent = new Intent(context, UpdateActivity.class);
        int notificationId = (int) System.currentTimeMillis();
        // With request code 0 and FLAG_UPDATE_CURRENT, every update notification shares one
        // PendingIntent to UpdateActivity, while the separate notification id keeps each
        // notification listed.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(content).setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
