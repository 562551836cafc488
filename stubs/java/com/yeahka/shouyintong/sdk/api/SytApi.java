// Stand-in for the Leshua "shouyintong" SDK's API to the POS terminal. The terminal keeps every
// request in SENT and answers by a broadcast to this app (action ACTION_RESULT), which
// handleAction turns back into the response.
package com.yeahka.shouyintong.sdk.api;

import android.content.Context;
import android.content.Intent;

import com.yeahka.shouyintong.sdk.ISytEventHandler;
import com.yeahka.shouyintong.sdk.action.base.BaseReq;
import com.yeahka.shouyintong.sdk.action.base.BaseResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SytApi {
    public static final String ACTION_RESULT = "com.yeahka.shouyintong.sdk.RESULT";
    public static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());
    private static final String EXTRA_RESP = "resp";

    private final Context context;

    SytApi(Context context) {
        this.context = context;
    }

    public boolean sendReq(BaseReq req) {
        SENT.add(req);
        Intent intent = new Intent(ACTION_RESULT).setPackage(context.getPackageName());
        context.sendBroadcast(intent.putExtra(EXTRA_RESP, req.respond()));
        return true;
    }

    /** Hands the response a result broadcast carries to the handler; other intents are ignored. */
    public void handleAction(Intent intent, ISytEventHandler handler) {
        BaseResp resp = intent == null ? null : (BaseResp) intent.getSerializableExtra(EXTRA_RESP);
        if (resp != null) handler.onResponse(resp);
    }
}
