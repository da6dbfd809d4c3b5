/*
 * Holder for one order-by string set at construction.
 */
package com.zalredex.db.entity;

public class OrderBy {

    private String orderBy;

    public OrderBy() {
    }

    public OrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
