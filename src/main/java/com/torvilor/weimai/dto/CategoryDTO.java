/*
 * Holds a category id and name, fixed by the constructor since the class has no setters.
 */
package com.torvilor.weimai.dto;

import java.io.Serializable;

public class CategoryDTO implements Serializable {
    private static final long serialVersionUID = 4340572287325577694L;
    private int id;
    private String name;

    public CategoryDTO(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
