package com.example.hikvision.beans;

/**
 * One product row of the add-to-cart list. The list screen fills id, title, price, image URL and
 * category; nothing fills skuId, so getSkuId() returns null unless it is set elsewhere.
 */
public class AddCartListBean {

    private int id;
    private int categoryId;
    private String title;
    private String price;
    private String imageUrl;
    private boolean checked;
    private String skuId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getSkuId() {
        return skuId;
    }
}
