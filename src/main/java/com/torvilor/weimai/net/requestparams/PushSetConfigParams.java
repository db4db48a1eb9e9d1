/*
 * Holds three push settings, all starting at 2: receive all day, with sound and vibration on.
 * Setters store any Integer unchecked. Only isReceiveable carries an HttpParam name,
 * is_receiveable, which differs from its camel-case field name.
 */
package com.torvilor.weimai.net.requestparams;

import com.torvilor.weimai.anotation.HttpParam;

public class PushSetConfigParams extends BaseRequestParams {
//    设置项。0不接收消息1只在白天接收消息2全天接收消息 3白天免打扰 可选项。
    @HttpParam(value="is_receiveable")
    private Integer isReceiveable = 2;
//    sound             0    是否开启声音提醒  2是开启，0否
    private Integer sound = 2;
//    shake             0    是否开启震动提醒  2是开启，0否
    private Integer shake = 2;
    public Integer getIsReceiveable() {
        return isReceiveable;
    }
    public Integer getShake() {
        return shake;
    }
    public Integer getSound() {
        return sound;
    }
    public void setIsReceiveable(Integer isReceiveable) {
        this.isReceiveable = isReceiveable;
    }
    public void setShake(Integer shake) {
        this.shake = shake;
    }
    public void setSound(Integer sound) {
        this.sound = sound;
    }
    
    
    
}
