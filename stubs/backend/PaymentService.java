// Stand-in for the payment service behind the backend's orders (WeChat Pay / Alipay; a service, not rebuilt): a cashier page per order, unpaid unless a test marks it paid.
package backend;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PaymentService {
    private final Set<String> paid = ConcurrentHashMap.newKeySet();

    /** The cashier page of an order: its amount and the link that hands the payment to the pay app. */
    public String cashierPage(String orderNo, String amount, String payType) {
        String link = "wxpay".equals(payType) ? "weixin://wxpay/bizpayurl?pr=" + orderNo
                : "alipays://platformapi/startapp?saId=10000007&orderNo=" + orderNo;
        return "<html><body><h3>订单 " + orderNo + "</h3><p>¥" + amount + "</p><a href=\"" + link + "\">去支付</a></body></html>";
    }

    /** Every order answers unpaid until markPaid. */
    public boolean isPaid(String orderNo) {
        return paid.contains(orderNo);
    }

    /** Only a test calls this; no request reaches it. */
    public void markPaid(String orderNo) {
        paid.add(orderNo);
    }
}
