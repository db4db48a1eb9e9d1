/*
 * Wraps a list of Address objects as one BaseModel.
 */
package com.torvilor.weimai.dto.v4;

import java.util.List;

public class AddressList extends BaseModel {
    private static final long serialVersionUID = 3474867638112349723L;
    private List<Address> addresses;

    public List<Address> getAddresses() {
        return this.addresses;
    }
}
