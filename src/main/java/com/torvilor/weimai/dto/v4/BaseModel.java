/*
 * Empty Serializable base, so each subclass is Serializable.
 */
package com.torvilor.weimai.dto.v4;

import java.io.Serializable;

/**
 * v4接口数据对象的基类
 */
public class BaseModel implements Serializable {
    private static final long serialVersionUID = -2980013195534231074L;
}
