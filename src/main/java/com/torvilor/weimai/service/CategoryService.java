package com.torvilor.weimai.service;

import com.torvilor.weimai.dto.CategoryDTO;
import com.torvilor.weimai.util.JsonMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品的系统分类（固定列表，id 1 为“未分类”）
 */
public class CategoryService {
    private static final String CATEGORY_JSON = "["
            + "{\"id\":1,\"name\":\"未分类\"},"
            + "{\"id\":2,\"name\":\"女装\"},"
            + "{\"id\":3,\"name\":\"男装\"},"
            + "{\"id\":4,\"name\":\"鞋包\"},"
            + "{\"id\":5,\"name\":\"配饰\"},"
            + "{\"id\":6,\"name\":\"美妆\"},"
            + "{\"id\":7,\"name\":\"母婴\"},"
            + "{\"id\":8,\"name\":\"食品\"},"
            + "{\"id\":9,\"name\":\"家居\"},"
            + "{\"id\":10,\"name\":\"数码\"},"
            + "{\"id\":11,\"name\":\"运动户外\"},"
            + "{\"id\":12,\"name\":\"文化玩乐\"}"
            + "]";

    public static List<CategoryDTO> categories = loadCategories();

    private static List<CategoryDTO> loadCategories() {
        JsonMapper mapper = new JsonMapper();
        List<CategoryDTO> list = mapper.fromJsonType(CATEGORY_JSON, mapper.parametricType(List.class, CategoryDTO.class));
        return list != null ? list : new ArrayList<CategoryDTO>();
    }

    /**
     * 按 id 查分类，没有时返回 null
     */
    public static CategoryDTO getCategoryById(int id) {
        for (CategoryDTO category : categories) {
            if (category.getId() == id) {
                return category;
            }
        }
        return null;
    }

    /**
     * 按 id 查分类，没有时返回“未分类”
     */
    public static CategoryDTO getCategory(int id) {
        CategoryDTO category = getCategoryById(id);
        if (category == null && !categories.isEmpty()) {
            category = categories.get(0);
        }
        return category;
    }
}
