/*
 * Holds a picture's url together with a second reference, smallPic, both as strings with plain
 * accessors.
 */
package com.torvilor.weimai.dto.v4;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Image extends BaseModel{
   
    private static final long serialVersionUID = -2201994003277018704L;
    /**
     * The JSON key small fills smallPic, and output is written back under small.
     */
    @JsonProperty("small")
    private String smallPic; 
    private String url;
    public String getSmallPic() {
        return smallPic;
    }
    public String getUrl() {
        return url;
    }
    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    
    
}
