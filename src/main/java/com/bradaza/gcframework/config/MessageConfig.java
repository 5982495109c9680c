/*
 * Fills a fixed map once, in the private constructor, from MessageKey strings to Chinese texts.
 * Nothing adds to it later, so getValue returns null for any key not put here.
 */
package com.bradaza.gcframework.config;

import java.util.HashMap;

/**
 * The texts shown to the player and carried in errors, by MessageKey.
 */
public class MessageConfig {

    private static final MessageConfig instance = new MessageConfig();

    private final HashMap<String, String> values = new HashMap<>();

    private MessageConfig() {
        // DialogHelperTest expects this text as the logout dialog's message when it is given no
        // text.
        values.put(MessageKey.LOGOUT_TIP, "您已退出登录，请重新进入游戏。");
        values.put(MessageKey.NETWORK_FAILED, "网络连接失败，请检查网络后重试。");
        values.put(MessageKey.INVALID_RESPONSE, "服务器返回的数据无效。");
        values.put(MessageKey.EMPTY_RESPONSE, "服务器返回的数据为空。");
        values.put(MessageKey.HTTP_STATUS, "服务器请求失败。");
        values.put(MessageKey.EMPTY_URL, "请求地址为空。");
    }

    public static MessageConfig getInstance() {
        return instance;
    }

    public String getValue(String key) {
        return values.get(key);
    }
}
