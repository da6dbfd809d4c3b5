/*
 * Contract for a database backend: reports a pool's database type and runs list queries.
 */
package com.zalredex.db;

import java.util.List;

public interface DB {

     String getDBType(String poolName);

     <T> List<T> queryForList(String poolName, String sql, Class<T> tClass);
}
