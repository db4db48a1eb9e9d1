/*
 * Holds the three message settings: whether to receive messages, whether to ring and whether to
 * vibrate. Each is an int. Only the JSON key for the receive setting is renamed, to
 * is_receiveable. sound and shake keep their own names.
 */
package com.torvilor.weimai.dto.v4;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PushConfig extends BaseModel {

    private static final long serialVersionUID = 4134436270023335209L;
    /**
     * Binds the JSON key is_receiveable to this field, so the Java name can differ from the key.
     */
    @JsonProperty("is_receiveable")
    private int isReceiveable = 2;// 是否接收消息
    /**
     * Like the other two settings, this starts at 2 rather than 0, so a new or partly filled
     * instance reports 2 for any setting not yet set.
     */
    private int sound = 2;// 是否响铃
    private int shake = 2;// 是否震动

    public int getIsReceiveable() {
        return isReceiveable;
    }

    public int getShake() {
        return shake;
    }

    public int getSound() {
        return sound;
    }

    public void setIsReceiveable(int isReceiveable) {
        this.isReceiveable = isReceiveable;
    }

    public void setShake(int shake) {
        this.shake = shake;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }
}
