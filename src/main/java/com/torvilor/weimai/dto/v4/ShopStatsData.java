/*
 * Holds four series of ShopStatsItem entries, named pv, uv, order and money, each as a separate
 * list readable only through its getter.
 */
package com.torvilor.weimai.dto.v4;

import java.util.List;

public class ShopStatsData extends BaseModel {
    private static final long serialVersionUID = 4557590101914557294L;
    private List<ShopStatsItem> pv;
    private List<ShopStatsItem> uv;
    private List<ShopStatsItem> order;
    private List<ShopStatsItem> money;

    public List<ShopStatsItem> getPv() {
        return this.pv;
    }

    public List<ShopStatsItem> getUv() {
        return this.uv;
    }

    public List<ShopStatsItem> getOrder() {
        return this.order;
    }

    public List<ShopStatsItem> getMoney() {
        return this.money;
    }
}
