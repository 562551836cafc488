// Stand-in for the Leshua "shouyintong" SDK's trade record: the requested amount (in fen) and order
// numbers, with the card number the terminal read and its running trace number.
package com.yeahka.shouyintong.sdk.info;

import java.io.Serializable;
import java.util.Locale;
import java.util.Random;

public class TradeInfo implements Serializable {
    private static final Random RANDOM = new Random();
    private static int lastTraceNo;

    public int amount;
    public String customOrderId;
    public String oriOrderId;
    public String cardNo;
    public String traceNo;

    public TradeInfo(int amount, String customOrderId, String oriOrderId) {
        this.amount = amount;
        this.customOrderId = customOrderId;
        this.oriOrderId = oriOrderId;
        cardNo = String.format(Locale.US, "622848******%04d", RANDOM.nextInt(10000));
        synchronized (TradeInfo.class) {
            traceNo = String.format(Locale.US, "%06d", ++lastTraceNo);
        }
    }
}
