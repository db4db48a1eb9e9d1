/*
 * Has no fields of its own beyond BaseModel, so only its class marks what it carries.
 */
package com.torvilor.weimai.dto.v4;

public class ImClose extends BaseModel{
    private static final long serialVersionUID = -3895055403775905182L;
}
