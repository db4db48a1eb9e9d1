/*
 * Empty abstract serializable base, carrying its own fixed serialVersionUID.
 */
package com.torvilor.weimai.dto;

import java.io.Serializable;

public abstract class BaseDTO implements Serializable {
    private static final long serialVersionUID = 1998141115711254103L;
}
