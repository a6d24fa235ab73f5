/*
 * Gson fills this class from the order-detail JSON by field name. There are no setters, so values
 * come only from deserialization. A key missing from the reply leaves its field null. Ids, times
 * and prices all stay strings as sent.
 */
package com.eldero.sunred.beans;

/**
 * An order's detail as the server sends it (Gson; field names are the JSON keys).
 */
public class OrderInfoBean {
    private String order_id;
    private String pay_time;
    private String pay_type;
    private String trade_no;
    /**
     * The prices are kept as text, so any sum or comparison must parse them first.
     */
    private String pay_price;
    private String total_price;
    private String discount_price;
    /**
     * Nested JSON objects map to the static inner classes below. A missing object leaves the field
     * null, so callers of getBaoming_info and getGoods_data must check for null.
     */
    private BaomingInfoBean baoming_info;
    private GoodsDataBean goods_data;

    public String getOrder_id() {
        return order_id;
    }

    public String getPay_time() {
        return pay_time;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public String getPay_price() {
        return pay_price;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public BaomingInfoBean getBaoming_info() {
        return baoming_info;
    }

    public GoodsDataBean getGoods_data() {
        return goods_data;
    }

    /**
     * The sign-up details given with the order.
     */
    public static class BaomingInfoBean {
        private String name;
        private String phone;
        /**
         * The birthday stays in whatever text form the server sends.
         */
        private String birthday;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getBirthday() {
            return birthday;
        }
    }

    /**
     * The goods bought.
     */
    public static class GoodsDataBean {
        private String title;
        private String cover_img;
        private String price;

        public String getTitle() {
            return title;
        }

        public String getCover_img() {
            return cover_img;
        }

        public String getPrice() {
            return price;
        }
    }
}
