/*
 * Maps one order record from the server. Nothing here checks the codes, so callers compare
 * payTypeCode and payCode against the values the class comment lists.
 */
package cn.selvanix.miniaide.entity;

/**
 * A membership order. payTypeCode is 1 Alipay, 2 QQ, 3 WeChat; payCode 9000 means paid.
 * createDateTime is in epoch milliseconds, createDate the same time as text.
 */
public class Order {
    private String outTradeNo;
    private String tradeNo;
    private String name;
    /**
     * A double, so amounts such as 0.1 are binary approximations; format the value before showing
     * it.
     */
    private double totalAmount;
    private String createDate;
    /**
     * The same moment as createDate, but numeric; use this one for sorting or comparing orders.
     */
    private long createDateTime;
    private int payTypeCode;
    /**
     * Only compare this value; nothing in this class turns it into a status.
     */
    private int payCode;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public long getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(long createDateTime) {
        this.createDateTime = createDateTime;
    }

    public int getPayTypeCode() {
        return payTypeCode;
    }

    public void setPayTypeCode(int payTypeCode) {
        this.payTypeCode = payTypeCode;
    }

    public int getPayCode() {
        return payCode;
    }

    public void setPayCode(int payCode) {
        this.payCode = payCode;
    }
}
