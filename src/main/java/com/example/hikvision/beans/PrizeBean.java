/*
 * Holds one prize entry as text fields plus an optional nested record, with a getter and setter
 * per field and no other logic. Values pass through unchanged: nothing is validated, parsed or
 * defaulted, so a null that is set stays null. Both classes implement Serializable, which lets a
 * PrizeBean be serialized together with its record as one object graph.
 */
package com.example.hikvision.beans;

import java.io.Serializable;

public class PrizeBean implements Serializable {
    private String createDateStr;
    private String currentMonth;
    private String datePrizeTitle;
    /**
     * Flag-like values such as this and isFrontTask are kept as String, so any check against a
     * specific value or conversion to boolean is left to the code that reads them.
     */
    private String hasProgress;
    private String isFrontTask;
    private String lotteryTitle;
    private String lotteryType;
    private String prizeTitle;
    /**
     * May be null, because the bean never creates a record itself, so callers of getRecord must
     * handle its absence.
     */
    private recordBean record;
    private String statusName;
    private String ratePrizeTitle;

    public String getCreateDateStr() {
        return createDateStr;
    }

    public void setCreateDateStr(String createDateStr) {
        this.createDateStr = createDateStr;
    }

    public String getCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(String currentMonth) {
        this.currentMonth = currentMonth;
    }

    public String getHasProgress() {
        return hasProgress;
    }

    public void setHasProgress(String hasProgress) {
        this.hasProgress = hasProgress;
    }

    public String getIsFrontTask() {
        return isFrontTask;
    }

    public void setIsFrontTask(String isFrontTask) {
        this.isFrontTask = isFrontTask;
    }

    public String getLotteryTitle() {
        return lotteryTitle;
    }

    public void setLotteryTitle(String lotteryTitle) {
        this.lotteryTitle = lotteryTitle;
    }

    public String getLotteryType() {
        return lotteryType;
    }

    public void setLotteryType(String lotteryType) {
        this.lotteryType = lotteryType;
    }

    public String getPrizeTitle() {
        return prizeTitle;
    }

    public void setPrizeTitle(String prizeTitle) {
        this.prizeTitle = prizeTitle;
    }

    public recordBean getRecord() {
        return record;
    }

    public void setRecord(recordBean record) {
        this.record = record;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getDatePrizeTitle() {
        return datePrizeTitle;
    }

    public void setDatePrizeTitle(String datePrizeTitle) {
        this.datePrizeTitle = datePrizeTitle;
    }

    public String getRatePrizeTitle() {
        return ratePrizeTitle;
    }

    public void setRatePrizeTitle(String ratePrizeTitle) {
        this.ratePrizeTitle = ratePrizeTitle;
    }

    /**
     * Static nested, so a record can be built without a PrizeBean instance. It must stay
     * Serializable because serializing a PrizeBean whose record is non-null writes this object
     * too, and that would otherwise fail with NotSerializableException.
     */
    public static class recordBean implements Serializable {
        /**
         * Amount and the id fields are all text and nothing here parses them, so for example
         * "10.00" and "10" are stored as different values.
         */
        private String amount;
        private String id;
        private String lotteryId;
        private String prizeId;
        private String status;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLotteryId() {
            return lotteryId;
        }

        public void setLotteryId(String lotteryId) {
            this.lotteryId = lotteryId;
        }

        public String getPrizeId() {
            return prizeId;
        }

        public void setPrizeId(String prizeId) {
            this.prizeId = prizeId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
