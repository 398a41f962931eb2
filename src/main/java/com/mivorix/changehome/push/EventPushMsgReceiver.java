package com.mivorix.changehome.push;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 事件推送消息接收类
 */
public class EventPushMsgReceiver extends JPushMessageReceiver {

}
