/*
 * Keeps a process-wide static list of top-level categories. load sends an asynchronous request
 * through CateTopListV5Acc and, on success, replaces the list with id/text pairs; a failure leaves
 * the previous list in place. Lookups read whatever the list holds at call time, so before the
 * first successful load both getCategoryById and getCategory return null.
 */
package com.torvilor.weimai.service;

import com.torvilor.weimai.dto.CategoryDTO;
import com.torvilor.weimai.dto.v4.CateTopListV5;
import com.torvilor.weimai.dto.v4.CategaryItemV5;
import com.torvilor.weimai.net.acc.CateTopListV5Acc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.CommonApiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品的系统分类：后台分类树的一级分类（与分类页同一来源），首页打开时取一次
 */
public class CategoryService {

    public static List<CategoryDTO> categories = new ArrayList<CategoryDTO>();

    public static void load() {
        new CateTopListV5Acc(new FairyParams(), new WeimaiHttpResponseHandler<CommonApiResult<CateTopListV5>>() {
            @Override
            public void onSuccess(CommonApiResult<CateTopListV5> result) {
                if (result.getData() != null && result.getData().getToplevellist() != null) {
                    // If data or its list is missing, the old categories are kept; a present but
                    // empty list clears them and adds nothing.
                    categories.clear();
                    for (CategaryItemV5 item : result.getData().getToplevellist()) {
                        categories.add(new CategoryDTO(item.getId(), item.getText()));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, CommonApiResult<CateTopListV5> result) {
            }
        }).access();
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
     * 按 id 查分类，没有时返回第一个分类
     */
    public static CategoryDTO getCategory(int id) {
        // Example: with categories [3, 7], getCategory(5) returns category 3 and getCategory(7)
        // returns 7.
        CategoryDTO category = getCategoryById(id);
        if (category == null && !categories.isEmpty()) {
            category = categories.get(0);
        }
        return category;
    }
}
