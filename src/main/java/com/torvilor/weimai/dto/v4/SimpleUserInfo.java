/*
 * Read-only pair of a user name and a shop logo string, exposed through getters with no setters.
 */
package com.torvilor.weimai.dto.v4;

public class SimpleUserInfo extends BaseModel {
    private static final long serialVersionUID = -2657313065351569382L;
    private String username;
    private String shoplogo;

    public String getUsername() {
        return this.username;
    }

    public String getShoplogo() {
        return this.shoplogo;
    }
}
