/*
 * Callback that runs one built SQL string and returns its rows.
 */
package com.zalredex.db;

import java.util.List;

public interface RunSql<T> {
     List<T> run(String sql);
}
