/*
 * Delegates the market home banner request to HomeService.getHotArea, so both screens share one
 * request and result.
 */
package com.torvilor.weimai.service;

import com.torvilor.weimai.app.MessageHandler;

/**
 * 批发市场首页
 */
public class MarketService {

    /**
     * 市场首页的推荐区（横幅），结果为 List&lt;MainAreaDTO&gt;；与 HomeService.getHotArea 是同一个接口
     */
    public static void fetchMainAreas(final MessageHandler handler) {
        HomeService.getHotArea(handler);
    }
}
