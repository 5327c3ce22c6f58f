/*
 * Holds one coupon record as six public fields with matching getters and setters. It implements
 * Serializable, so whole instances can be written out or put into an Intent.
 */
package com.example.hikvision.beans;

import java.io.Serializable;

public class DiscountCouponBean  implements Serializable {

    /**
     * discountCouponSapId : CP15507140450001
     * discountCouponCreateTimeStr : 2019-02-21
     * discountCouponType : 1
     * discountCouponCreateTime : 1550713510207
     * discountCouponAmount : 50
     */

    public String discountCouponSapId;
    /**
     * The fields are public, so code can bypass the setters. No serialVersionUID is declared, so
     * adding, removing or retyping a field changes the default serial form and breaks reading
     * instances serialized before the change.
     */
    public String discountCouponSubDelearName;
    public String discountCouponCreateTimeStr;
    /**
     * Type and amount are ints, so a fractional amount cannot be stored; the sample shows a whole
     * 50.
     */
    public int discountCouponType;
    /**
     * This is kept as a String even though the sample shows a long run of digits, so callers must
     * parse it before comparing or ordering.
     */
    public String discountCouponCreateTime;
    public int discountCouponAmount;

    public String getDiscountCouponSapId() {
        return discountCouponSapId;
    }

    public void setDiscountCouponSapId(String discountCouponSapId) {
        this.discountCouponSapId = discountCouponSapId;
    }

    public String getDiscountCouponCreateTimeStr() {
        return discountCouponCreateTimeStr;
    }

    public void setDiscountCouponCreateTimeStr(String discountCouponCreateTimeStr) {
        this.discountCouponCreateTimeStr = discountCouponCreateTimeStr;
    }

    public int getDiscountCouponType() {
        return discountCouponType;
    }

    public void setDiscountCouponType(int discountCouponType) {
        this.discountCouponType = discountCouponType;
    }

    public String getDiscountCouponCreateTime() {
        return discountCouponCreateTime;
    }

    public void setDiscountCouponCreateTime(String discountCouponCreateTime) {
        this.discountCouponCreateTime = discountCouponCreateTime;
    }

    public int getDiscountCouponAmount() {
        return discountCouponAmount;
    }

    public void setDiscountCouponAmount(int discountCouponAmount) {
        this.discountCouponAmount = discountCouponAmount;
    }

    public String getDiscountCouponSubDelearName() {
        return discountCouponSubDelearName;
    }

    public void setDiscountCouponSubDelearName(String discountCouponSubDelearName) {
        this.discountCouponSubDelearName = discountCouponSubDelearName;
    }
}
