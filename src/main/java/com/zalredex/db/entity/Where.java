/*
 * Holder for one where-clause string set at construction.
 */
package com.zalredex.db.entity;

public class Where {
    private String where;

    public Where() {
    }

    public Where(String where) {
        this.where = where;
    }
}
