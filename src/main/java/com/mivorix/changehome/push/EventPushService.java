package com.mivorix.changehome.push;

import cn.jpush.android.service.JCommonService;

/**
 * 推送服务
 */
public class EventPushService extends JCommonService {

}
