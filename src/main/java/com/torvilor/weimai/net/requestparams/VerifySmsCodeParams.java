/*
 * Pairs a mobile number with a passcode string for SMS code verification; both start null and
 * neither setter validates format or length.
 */
package com.torvilor.weimai.net.requestparams;

public class VerifySmsCodeParams extends BaseRequestParams {

    private String mobilenum;
    private String passcode;
    
    
    
    public String getMobilenum() {
        return mobilenum;
    }
    public String getPasscode() {
        return passcode;
    }
    public void setMobilenum(String mobilenum) {
        this.mobilenum = mobilenum;
    }
    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

}
