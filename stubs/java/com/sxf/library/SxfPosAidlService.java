// Stand-in for the Sxf (PAX) POS trade service (AIDL): Stub is a local terminal that keeps every
// request in REQUESTS and answers each trade as approved, on the request's own data, after its acquirer has sent
// the result to the merchant's server (NOTIFY_URL), as Sxf does for every trade.
package com.sxf.library;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.sxf.library.bean.PosEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public interface SxfPosAidlService {
    void start(SxfPosAidlListener listener, PosEntity posEntity) throws RemoteException;

    class Stub extends Binder implements SxfPosAidlService {
        public static final List<PosEntity> REQUESTS = Collections.synchronizedList(new ArrayList<PosEntity>());
        private static final String TRANS_DATA = "TRANS_DATA";
        private static final Random RANDOM = new Random();
        private static int lastVoucher;
        private static final String BATCH = "000001";
        static final String NOTIFY_URL = "https://pay.backend.example/api/notify/10/pospay";

        /** Any binder that is not itself the trade service is served by a new local terminal. */
        public static SxfPosAidlService asInterface(IBinder binder) {
            if (binder == null) return null;
            return binder instanceof SxfPosAidlService ? (SxfPosAidlService) binder : new Stub();
        }

        /**
         * Answers under the request's key with its trade data plus transCode 100, a card number
         * and a reference number: the date and a running voucher number, which with the batch
         * number names a payment.
         */
        @Override
        public void start(SxfPosAidlListener listener, PosEntity posEntity) throws RemoteException {
            REQUESTS.add(posEntity);
            PosEntity result = new PosEntity();
            result.setTransType(posEntity.getTransType());
            try {
                JSONObject trans = new JSONObject(posEntity.getData().getString(TRANS_DATA));
                String voucher;
                synchronized (Stub.class) {
                    voucher = String.format(Locale.US, "%06d", ++lastVoucher);
                }
                trans.put("transCode", 100);
                trans.put("transMsg", "交易成功");
                trans.put("cardNumber", String.format(Locale.US, "622848******%04d", RANDOM.nextInt(10000)));
                trans.put("referenceNumber", new SimpleDateFormat("yyMMdd", Locale.US).format(new Date()) + voucher);
                // a refund (revoke) keeps the original's batch and voucher numbers it names
                if (!trans.has("batchNumber")) {
                    trans.put("batchNumber", BATCH);
                    trans.put("voucherNumber", voucher);
                }
                result.getData().putString(TRANS_DATA, trans.toString());
                notifyServer(trans.toString());
            } catch (JSONException | IOException e) {
                throw new RemoteException(e.getMessage());
            }
            listener.callback(result);
        }

        private static void notifyServer(String trans) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(NOTIFY_URL).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.getOutputStream().write(trans.getBytes(StandardCharsets.UTF_8));
            c.getInputStream().close();
        }
    }
}
