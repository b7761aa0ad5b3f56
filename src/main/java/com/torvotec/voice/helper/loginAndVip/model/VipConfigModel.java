package com.torvotec.voice.helper.loginAndVip.model;

import java.util.List;

/**
 * Server reply holding the VIP products; code 200 is success.
 */
public class VipConfigModel {
    private int code;
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }

    /**
     * Null when the reply carries no list. Check it as well as the code.
     */
    public List<VipGoodsModel> getObj() {
        return obj;
    }
}
