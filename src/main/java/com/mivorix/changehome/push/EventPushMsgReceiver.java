/*
 * Turns each custom push message whose extra carries a known event code into a broadcast and a
 * tappable system notification. The extra is parsed as JSON and its type resolved through
 * EventPushBean; a message with no extra or an unknown code is dropped. Codes of 70 and above
 * count as alerts, others as notifications, and that choice picks both the broadcast action and
 * the message-type extra handed to MainActivity.
 */
package com.mivorix.changehome.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivorix.changehome.R;
import com.mivorix.changehome.activity.MainActivity;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 事件推送消息接收类
 * The extra's "type" decides the kind: 10-17 are notifications, 70-80 alerts. The page of that
 * kind reloads, and a tap on the posted notification opens the message tab of MainActivity.
 */
public class EventPushMsgReceiver extends JPushMessageReceiver {

    @Override
    public void onMessage(Context context, CustomMessage message) {
        JSONObject extra = message.extra == null ? null : JSON.parseObject(message.extra);
        EventPushBean bean = EventPushBean.getInstance(extra == null ? null : extra.getString("type"));
        if (bean == null) {
            return;
        }
        // For example type "72" gives 72, an alert; "15" gives a notification.
        boolean isAlert = Integer.parseInt(bean.getType()) >= 70;
        context.sendBroadcast(new Intent(isAlert ? "action_msg_new_alert" : "action_msg_new_notification"));

        // A new task, so that MainActivity (singleTask) is created again and reads the extras.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("key_msg_type", isAlert ? "val_msg_type_alert" : "val_msg_type_notification");
        intent.putExtra("key_message_content", message.message);
        // The truncated clock value is both request code and notification id, so each message gets
        // its own PendingIntent and notification; two in the same millisecond would share one, the
        // later replacing the earlier.
        int id = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Without a message title, the app name is shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(message.title != null ? message.title : context.getString(R.string.app_name))
                .setContentText(message.message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(id, builder.build());
        }
    }
}
