// Stand-in for the JPush SDK's JCommonService: the base class of the app's push service (the
// stand-in needs no service work, so it binds nothing).
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
