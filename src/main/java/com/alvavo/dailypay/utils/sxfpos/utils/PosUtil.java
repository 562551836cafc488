/*
 * Client for a POS payment service in another app, reached over AIDL. doTrans stores the request
 * JSON and the callback. If no connection exists it binds, stopping any running copy first, and
 * onServiceConnected sends the pending request; otherwise it sends the request at once. The
 * service answers through the Stub listener on a binder thread, which forwards the TRANS_DATA
 * string to a Handler that parses it with Gson and calls the stored callback.
 */
package com.alvavo.dailypay.utils.sxfpos.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sxf.library.SxfPosAidlListener;
import com.sxf.library.SxfPosAidlService;
import com.sxf.library.bean.PosEntity;
import com.alvavo.dailypay.utils.sxfpos.bean.TransData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PosUtil {    // 该类是调用POS中sdk中去的，内部提供了初始化数据，调用小pos交易的方法。
    private final static String TRANS_DATA = "TRANS_DATA"; // 请求，响应中的数据字段名
    public final static String PKG_USDK = "com.pax.usdk"; // USDK服务所在包
    public final static String PKG_USDK_DEBUG = "com.pax.usdk"; // POS调试环境包
    private final static String SERVICE_NAME = "com.pax.usdk.service.SxfPosService"; // 该类请求，响应的服务唯一类
    private static final String TAG = "PosUtil";

    // 上层请求/响应的唯一标识key开头，下层实现方也最好做识别判断，过滤非本次请求的响应
    private final static String PrefixClient = "Client-";
    private Context context;
    private boolean bindResult;
    private String transData;
    private CallSuccess callSuccess;

    /**
     * Static, so a connection made by one PosUtil is reused by the others; doTrans on any instance
     * skips binding while this is non-null.
     */
    private static SxfPosAidlService iPosAidlService;

    private Gson gson = new Gson();
    /**
     * Created without an explicit Looper, so it delivers on the thread that constructed this
     * PosUtil, which must have a Looper; this moves results off the binder thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return false;
            } else if (msg.what == 1) {
                try {
                    String tmp = (String) msg.obj;
                    // A null payload parses to a null TransData, which is still passed on;
                    // malformed JSON is only printed, and the callback is not called.
                    TransData transData = gson.fromJson(tmp, TransData.class);
                    if (callSuccess != null) {
                        callSuccess.Success(transData);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    });

    public PosUtil(Context context) {    // 初始化context
        this.context = context;
    }

    // 检查服务是否是工作状态
    public boolean isServiceWork() {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are inspected; a match beyond that is missed.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(100);
        if (runningService.size() <= 0) return false;
        boolean isWork = false;
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(SERVICE_NAME)) isWork = true;
        }
        return isWork;
    }

    public void bindService() {  // 绑定并启动服务
        boolean isServiceWork = isServiceWork();
        Log.d(TAG, "isServiceWork：" + isServiceWork);
        // A running service is asked to stop before the new bind.
        if (isServiceWork) stopPosService();

        try {
            boolean bindPosService = bindPosService();
            Log.d(TAG, "客户端 服务启动：" + bindPosService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 绑定POS服务
    private boolean bindPosService() {
        try {
            if (context != null) {
                Intent intent = new Intent(SERVICE_NAME);
                intent.setPackage(PKG_USDK);
                // BIND_AUTO_CREATE starts the service if needed; true means only that the bind was
                // accepted, and the proxy arrives later in onServiceConnected.
                bindResult = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                if (bindResult) {
                    return true;
                }
            }
            Log.d(TAG, "===客户端 绑定服务绑定失败===");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "---客户端 服务断开---");
            // Clears the proxy and the bind flag, so the next doTrans binds again.
            unBindPosService();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "---客户端 服务连接---");
            iPosAidlService = (SxfPosAidlService.Stub.asInterface(service));
            // Sends the request that doTrans left pending when it had to bind first; a connection
            // with no stored transData or callback only keeps the proxy.
            if (!TextUtils.isEmpty(transData) && callSuccess != null) {
                requestOpenServerWindow();
            }
        }
    };

    private SxfPosAidlListener iPosAidlListener = new SxfPosAidlListener.Stub() {
        @Override
        public int callback(PosEntity posEntity) throws RemoteException {
            Log.d(TAG, "客户端 callback posEntity = " + posEntity);
            Message msg = new Message();
            msg.what = 1;
            // Only the TRANS_DATA entry of the response is forwarded; the rest of posEntity is
            // dropped.
            msg.obj = posEntity.getData().get(TRANS_DATA);
            handler.sendMessage(msg);
            return 0;
        }
    };

    // 解绑POS服务
    private void unBindPosService() {
        try {
            // Unbinding is skipped unless this instance's own bind succeeded and a proxy exists.
            if (context != null && iPosAidlService != null && bindResult) {
                context.unbindService(serviceConnection);
                iPosAidlService = null;
                bindResult = false;
                Log.d(TAG, "===客户端 停止服务（解绑）成功===");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAppInstalled() { // 检查安装的app
        // Every listed package must be installed; the list holds only PKG_USDK.
        String[] app = new String[] {PKG_USDK};
        List<PackageInfo> packageInfo = context.getPackageManager().getInstalledPackages(0);
        if (packageInfo == null) return false;

        List<String> list = new ArrayList<>();
        for (PackageInfo temp : packageInfo) {
            list.add(temp.packageName);
        }
        for (int i = 0; i < app.length; i++) {
            if (!list.contains(app[i])) {
                return false;
            }
        }
        return true;
    }

    public void doTrans(String transData, CallSuccess callSuccess) { // 业务操作
        try {
            this.transData = transData;
            // Replaces any earlier request and callback on this instance, so a response that
            // arrives after a second doTrans goes to the newer callback.
            this.callSuccess = callSuccess;
            if (iPosAidlService == null) {
                bindService();
            } else {
                requestOpenServerWindow();
            }
        } catch (Exception e) {
            Log.d(TAG, "doTrans error ======== " + e.toString());
        }
    }

    public interface CallSuccess {
        void Success(TransData transData);
    }

    // 打开服务
    private void requestOpenServerWindow() {
        try {
            Log.d(TAG, "doTrans iPosAidlService = " + iPosAidlService);
            PosEntity posEntity = new PosEntity();
            // A random UUID per call makes each transType unique; the response path here does not
            // check it.
            posEntity.setTransType(PrefixClient + UUID.randomUUID().toString());
            posEntity.getData().putString(TRANS_DATA, transData);
            // A RemoteException or any other failure here is only logged, and the callback is then
            // never called.
            iPosAidlService.start(iPosAidlListener, posEntity);
        } catch (Exception e) {
            Log.d(TAG, "客户端 requestOpenServerWindow error = " + e.toString());
        }
    }

    private void stopPosService() {
        Intent intent = new Intent(SERVICE_NAME);
        intent.setPackage(PKG_USDK);
        context.stopService(intent);
    }
}
