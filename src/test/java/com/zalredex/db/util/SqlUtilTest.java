package com.zalredex.db.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SqlUtilTest {

    @Test
    void toSqlForSplitPageUnescapes() {
        assertEquals("a < b > c & \"d\" 'e'", SqlUtil.toSqlForSplitPage("a &lt; b &gt; c &amp; &quot;d&quot; \\'e\\'"));
        assertEquals("x = '\\'", SqlUtil.toSqlForSplitPage("x = '\\'"));
    }
}
