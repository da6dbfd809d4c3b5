/*
 * Dialects that Select renders differently, chiefly in how paging is written.
 */
package com.zalredex.db.consts;

public enum DBType {
    MySql,
    Oracle,
    SqlServer
}
