/*
 * Serializable image entry whose equality and hash depend only on id and img. Because url and
 * wrapped are ignored, two entries that differ only in those fields are equal and collapse into
 * one inside hash-based sets and maps.
 */
package com.torvilor.weimai.dto;

import java.io.Serializable;

public class ItemImgDTO implements Serializable {
    private Long id;
    private String img;
    private String url;
    private String wrapped;
    private static final long serialVersionUID = -2273433197151656688L;

    @Override
    public boolean equals(Object other) {
        // The same reference is equal at once. Null, or a different runtime class, is unequal, so
        // a subclass instance never equals a plain one. After that, id and then img are compared,
        // with null equal only to null.
        boolean equal = true;
        if (this != other) {
            if (other == null) {
                equal = false;
            } else if (this.getClass() != other.getClass()) {
                equal = false;
            } else {
                ItemImgDTO dto = (ItemImgDTO) other;
                // A mismatched id returns at once, while a mismatched img only clears the flag.
                // Both paths give the same result.
                if (this.id == null) {
                    if (dto.id != null) {
                        return false;
                    }
                } else if (!this.id.equals(dto.id)) {
                    return false;
                }

                if (this.img == null) {
                    if (dto.img != null) {
                        equal = false;
                    }
                } else if (!this.img.equals(dto.img)) {
                    equal = false;
                }
            }
        }

        return equal;
    }

    public Long getId() {
        return this.id;
    }

    public String getImg() {
        return this.img;
    }

    public String getUrl() {
        return this.url;
    }

    public String getWrapped() {
        return this.wrapped;
    }

    @Override
    public int hashCode() {
        int imgHash = 0;
        int result;
        if (this.id == null) {
            result = 0;
        } else {
            result = this.id.hashCode();
        }

        // Uses only id and img, matching equals. For example, with both null the result is (0 +
        // 31) * 31 = 961 plus 0.
        result = (result + 31) * 31;
        if (this.img != null) {
            imgHash = this.img.hashCode();
        }

        return result + imgHash;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWrapped(String wrapped) {
        this.wrapped = wrapped;
    }
}
