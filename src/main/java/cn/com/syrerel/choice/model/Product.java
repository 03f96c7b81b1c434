/*
 * Holds one 单品: id, title, brand, price with its currency sign, image address, a seeding count and
 * whether this user seeded it. The price is text and the currency is held apart, so showing a
 * price means joining the two; for example productCurrency "¥" and productPrice "99" give "¥99".
 */
package cn.com.syrerel.choice.model;

/**
 * 单品.
 */
public class Product {
    private int productID;
    private String productTitle;
    private String productBrand;
    /**
     * Price as text, so no arithmetic is done on it here.
     */
    private String productPrice;
    /**
     * Shown before the price, e.g. "¥".
     */
    private String productCurrency;
    private String productImageUrl;
    /**
     * Seeding count as a plain int; nothing here keeps it in step with state.
     */
    private int seedingCount;
    /**
     * 1 seeded (种草) by the user, 0 not.
     */
    private int state;

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getProductBrand() {
        return productBrand;
    }

    public void setProductBrand(String productBrand) {
        this.productBrand = productBrand;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductCurrency() {
        return productCurrency;
    }

    public void setProductCurrency(String productCurrency) {
        this.productCurrency = productCurrency;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }

    public void setProductImageUrl(String productImageUrl) {
        this.productImageUrl = productImageUrl;
    }

    public int getSeedingCount() {
        return seedingCount;
    }

    public void setSeedingCount(int seedingCount) {
        this.seedingCount = seedingCount;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
