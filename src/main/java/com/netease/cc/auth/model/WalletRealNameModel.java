/*
 * Gson model of the wallet real-name data, with masking for display. mask keeps head leading and
 * tail trailing characters and replaces each character between them with a star. Text too short to
 * mask is returned unchanged.
 */
package com.netease.cc.auth.model;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.text.NumberParser;

/**
 * 钱包实名信息（-24316/2213回包里的wallet_realname），可导入为CC实名
 */
public class WalletRealNameModel {

    @SerializedName("name")
    public String name;

    @SerializedName("id_num")
    public String idNum;

    /** 钱包实名可直接用于CC实名 */
    @SerializedName("usable")
    public boolean usable;

    public static WalletRealNameModel parseWalletRealNameInfoFromJsonStr(String json) {
        // Null or empty json gives null without parsing; valid treats that null as invalid.
        if (NumberParser.isEmpty(json)) {
            return null;
        }
        return JsonModel.parseObject(json, WalletRealNameModel.class);
    }

    public static boolean valid(WalletRealNameModel model) {
        return model != null && NumberParser.isNotEmpty(model.name) && NumberParser.isNotEmpty(model.idNum);
    }

    /**
     * 只露出最后一个字，如“*三”
     */
    public String shieldedName() {
        return mask(name, 0, 1);
    }

    /**
     * 只露出首尾各一位
     */
    public String shieldedNum() {
        return mask(idNum, 1, 1);
    }

    private static String mask(String text, int head, int tail) {
        // Nothing is hidden when the text fits in head plus tail: a one-character name or a
        // two-character id comes back as is, and null stays null.
        if (text == null || text.length() <= head + tail) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, head));
        // Example: mask("110105", 1, 1) keeps 1 and 5 and puts four stars between them, giving
        // 1****5.
        for (int i = head; i < text.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - tail)).toString();
    }
}
