/*
 * Carries one taobao_id string, null until setTaobao_id is called; no format check is made.
 */
package com.torvilor.weimai.net.requestparams;

public class SetTaobaoIdParams extends BaseRequestParams {
    
    private String taobao_id;

    public String getTaobao_id() {
        return taobao_id;
    }

    public void setTaobao_id(String taobao_id) {
        this.taobao_id = taobao_id;
    }
    

}
