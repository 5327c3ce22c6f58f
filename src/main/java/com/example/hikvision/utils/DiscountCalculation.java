package com.example.hikvision.utils;

import com.example.hikvision.beans.DiscountBean;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠计算
 */

public class DiscountCalculation {
    /**
     * 满减优惠
     */
    public static DiscountBean discountFullReduction(double totlePrice, JSONArray rules) throws Exception {
        // Rules are read in order and assumed sorted by rising minAmount, with percent as the
        // discount percentage. Null rules return null.
        if (rules != null) {
            DiscountBean discountBean = new DiscountBean();
            List<Double> keyPersents = new ArrayList<Double>();
            List<Double> lilPrices = new ArrayList<Double>();
            for (int i = 0; i < rules.length(); i++) {
                JSONObject ruleJo = rules.getJSONObject(i);
                keyPersents.add(ruleJo.getDouble("percent"));
                lilPrices.add(ruleJo.getDouble("minAmount"));
                // First tier not yet reached: report the shortfall and that tier's percent, and
                // apply the tier below if it is reached. E.g. tiers 100→5 and 200→10 with total
                // 150 give need 50.00, subtract 7.50, total 142.50.
                if (totlePrice < ruleJo.getDouble("minAmount")) {
                    //需多少钱可以到下一档
                    discountBean.setNeedPrice(myMathRound(rules.getJSONObject(i).getDouble("minAmount") - totlePrice));
                    //下一档是打几折
                    discountBean.setNextRulePercent(rules.getJSONObject(i).getDouble("percent") + "");
                    // For i = 0 the index falls back to the same tier, which the total has not
                    // reached, so no discount applies.
                    if (totlePrice >= lilPrices.get((i > 0) ? (i - 1) : i)) {
                        //当前档打折后，优惠多少钱
                        discountBean.setSubtractAmount(myMathRound(keyPersents.get((i > 0) ? (i - 1) : i) * totlePrice * 0.01));
                        //优惠后总金额
                        discountBean.setTotalActualPrice(myMathRound(totlePrice - keyPersents.get((i > 0) ? (i - 1) : i) * totlePrice * 0.01));
                    } else {
                        discountBean.setTotalActualPrice(myMathRound(totlePrice));
                        discountBean.setSubtractAmount("0.00");
                    }
                    return discountBean;
                } else {
                    // Total is at or above every threshold, so the last tier's percent applies.
                    if (i == (rules.length() - 1)) {
                        if (totlePrice >= lilPrices.get((i > 0) ? (i - 1) : i)) {
                            discountBean.setSubtractAmount(myMathRound(keyPersents.get(i) * totlePrice * 0.01));
                            discountBean.setTotalActualPrice(myMathRound(totlePrice - keyPersents.get(i) * totlePrice * 0.01));
                        }
                        return discountBean;
                    }
                }
            }
            // Reached only for an empty array, returning a bean with nothing set.
            return discountBean;
        } else {
            return null;
        }
    }

    /**
     * Two decimals with half-up rounding, e.g. 0.125 → "0.13" and 142.5 → "142.50".
     */
    public static String myMathRound(Double a) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(a);
    }
}
