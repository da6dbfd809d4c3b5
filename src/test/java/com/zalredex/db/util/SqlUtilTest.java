/*
 * Tests two SqlUtil helpers: toSqlForSplitPage, which turns HTML entities and backslash-escaped
 * quotes back into plain characters, and createSqlOrder, which merges a JSON list of sort keys
 * with a fallback order string.
 */
package com.zalredex.db.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SqlUtilTest {

    @Test
    void toSqlForSplitPageUnescapes() {
        assertEquals("a < b > c & \"d\" 'e'", SqlUtil.toSqlForSplitPage("a &lt; b &gt; c &amp; &quot;d&quot; \\'e\\'"));
        assertEquals("x = '\\'", SqlUtil.toSqlForSplitPage("x = '\\'"));
    }

    @Test
    void createsSqlOrder() {
        String byIdDesc = "[{\"orderkey\":\"id\",\"sortOrder\":\"descend\"}]";
        // JSON entries come first; fallback entries naming the same column are dropped, ID
        // included; when the fifth argument is true, the fourth's columns not yet present are
        // appended with the third's direction.
        assertEquals("id  desc,Name,t1.id asc", SqlUtil.createSqlOrder(byIdDesc, "id asc,Name", "asc", "t1.id", true, true));
        assertEquals("id  desc,name", SqlUtil.createSqlOrder(byIdDesc, "name,ID", "asc", "t1.id", false, true));
        assertEquals("id  desc", SqlUtil.createSqlOrder(byIdDesc, "", "asc", "t1.id", false, true));
        assertEquals("id  desc,t1.id asc", SqlUtil.createSqlOrder(byIdDesc, "t1.id asc", "asc", "t1.id", true, true));
        assertEquals("name  asc,age  asc,id  desc",
                SqlUtil.createSqlOrder("[{\"orderkey\":\"name,age\",\"sortOrder\":\"ascend\"},"
                        + "{\"orderkey\":\"id\",\"sortOrder\":\"descend\"}]", "id", "asc", "t1.id"));
        assertEquals("t1.id  desc", SqlUtil.createSqlOrder("[{\"orderkey\":\"t1.id\",\"sortOrder\":\"descend\"}]",
                "", "asc", "t1.id", true, false));

        // With the sixth argument false, fallback entries without a direction get the third
        // argument's one.
        assertEquals("name asc,age desc,t1.id asc", SqlUtil.createSqlOrder(null, "name,age desc", "asc", "t1.id", true, false));
        assertEquals("t1.id desc,name desc", SqlUtil.createSqlOrder("[]", "t1.id desc,name", "desc", "t1.id", true, false));
        assertEquals("t1.id desc,name asc,d_id asc", SqlUtil.createSqlOrder("", "t1.id desc,name", "asc", "t1.id,d_id", true, false));
    }
}
