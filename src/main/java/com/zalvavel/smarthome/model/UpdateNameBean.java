/*
 * Holds the result of a name change: a status, a message, one VoiceKey and its list of VoiceValue
 * strings.
 */
package com.zalvavel.smarthome.model;

import java.util.List;

/**
 * 名称修改实体类
 */

public class UpdateNameBean {

    public String stat;
    public String stateMessage;
    public String VoiceKey;
    public List<String> VoiceValue;

    @Override
    public String toString() {
        // VoiceValue is appended without quotes, so it prints through the list's own toString, for
        // example [a, b], and a null list prints as null.
        return "UpdateNameBean{" +
                "stat='" + stat + '\'' +
                ", stateMessage='" + stateMessage + '\'' +
                ", VoiceKey='" + VoiceKey + '\'' +
                ", VoiceValue=" + VoiceValue +
                '}';
    }
}
