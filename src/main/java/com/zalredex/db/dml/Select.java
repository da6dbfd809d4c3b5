/*
 * Builds a SELECT statement from fluent calls that store clause fragments, then renders it for
 * MySQL, Oracle or SQL Server and runs it through a RunSql callback. Clause setters pass text
 * through getStr, so each stored fragment starts with a space and its keyword. execute(Class)
 * takes the first backend in the shared Sql.dbList, maps its type string to a DBType, and builds,
 * logs and runs the text.
 */
package com.zalredex.db.dml;

import com.zalredex.db.DB;
import com.zalredex.db.RunSql;
import com.zalredex.db.Sql;
import com.zalredex.db.consts.DBType;
import com.zalredex.db.util.SqlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class Select<T> implements Sql {

    private static Logger logger = Logger.getLogger(Select.class.getName());

    private List<String> fieldList = new ArrayList<>();
    private String from = "";
    private String where = "";
    private String orderBy = "";
    /**
     * A value of -1 in either bound means no paging; limit(10, 30) selects rows 11 to 30 in every
     * dialect.
     */
    private int start = -1;
    private int end = -1;
    private String primaryKey;
    private String poolName;

    public Select select(String field) {
        fieldList.add(field);
        return this;
    }

    public Select count(String field, String name) {
        fieldList.add("count(" + field + ") " + name);
        return this;
    }

    public Select from(String from) {
        this.from = getStr(from, "from");
        return this;
    }

    /**
     * Returns "" for null or blank input; otherwise it prefixes a space and adds the keyword only
     * if the trimmed text does not already start with it, ignoring case, so "a=1" gives " where
     * a=1" and "WHERE a=1" gives " WHERE a=1".
     */
    private String getStr(String sql, String keyword) {
        if (sql == null || SqlUtil.isBlank(sql)) {
            return "";
        }
        if (sql.trim().toLowerCase().startsWith(keyword.toLowerCase())) {
            return " " + sql;
        } else {
            return " " + keyword + " " + sql;
        }
    }

    public Select where(String where) {
        this.where = getStr(where, "where");
        return this;
    }

    /**
     * Ignores null or blank input; with no clause yet it opens one with where, otherwise it joins
     * with " and " and no parentheses, so mixed and/or calls follow SQL precedence.
     */
    public Select and(String sql) {
        if (sql != null && !SqlUtil.isBlank(sql)) {
            where += SqlUtil.isBlank(where) ? getStr(sql, "where") : " and " + sql;
        }
        return this;
    }

    public Select or(String sql) {
        if (sql != null && !SqlUtil.isBlank(sql)) {
            where += SqlUtil.isBlank(where) ? getStr(sql, "where") : " or " + sql;
        }
        return this;
    }

    public Select orderBy(String sqlorderby) {
        this.orderBy = getStr(sqlorderby, "order by");
        return this;
    }

    public Select limit(int start, int end) {
        this.start = start;
        this.end = end;
        return this;
    }

    public Select limit(int end) {
        return limit(0, end);
    }

    /**
     * Runs with this builder's pool name; with no backend registered it logs a warning and returns
     * an empty list.
     */
    public List<T> execute(Class<T> tClass) throws Exception {
        if (Sql.dbList.size() > 0 && Sql.dbList.get(0) != null) {
            DB db = Sql.dbList.get(0);
            return execute(db.getDBType(poolName), sql -> {
                return db.queryForList(poolName, sql, tClass);
            });
        } else {
            logger.log(Level.WARNING, "未注册数据库执行类");
            return new ArrayList<>();
        }
    }

    public List<T> execute(DBType dbType, RunSql<T> runSql) throws Exception {
        String sql = getSql(dbType);
        logger.info(sql);
        return runSql.run(sql);
    }

    /**
     * Matches exactly, case included; any value other than "mysql" or "sqlserver" is rendered as
     * Oracle.
     */
    public List<T> execute(String dbType, RunSql<T> runSql) throws Exception {
        if (dbType.equals("mysql")) {
            return execute(DBType.MySql, runSql);
        } else if (dbType.equals("sqlserver")) {
            return execute(DBType.SqlServer, runSql);
        } else {
            return execute(DBType.Oracle, runSql);
        }
    }

    private String getSql(DBType dbType) {
        StringBuilder builder = new StringBuilder();
        String fields = fieldList.stream().collect(Collectors.joining(","));
        if (dbType == DBType.MySql) {
            builder.append("select ").append(fields).append(from).append(where).append(orderBy);
            if (start != -1 && end != -1) {
                // MySQL takes an offset and a row count, so limit(10, 30) becomes " limit 10,20".
                builder.append(" limit ").append(start).append(",").append(end - start);
            }
        } else if (dbType == DBType.Oracle) {
            if (start != -1 && end != -1) {
                // Oracle numbers rows with rownum over the ordered inner query, and the outer
                // query keeps rn > start and rn <= end.
                builder.append("select * from (select tmp0.*,rownum as rn from (select ").append(fields);
                builder.append(from).append(where).append(orderBy).append(" ) tmp0 ) tmp where 1=1 ");
                builder.append(" and rn > ").append(start);
                builder.append(" and rn <= ").append(end);
            } else {
                builder.append("select ").append(fields).append(from).append(where).append(orderBy);
            }
        } else if (dbType.equals(DBType.SqlServer)) {
            if (start != -1 && end != -1) {
                // 查询结果已排序，则无需再排序；没有排序，需要增加任意排序方式
                if(orderBy == null || orderBy.trim().length() == 0) {
                    int index = from.toLowerCase().indexOf("select");
                    if (index == -1) {
                        // from 为普通表时按常量排序
                        orderBy = "order by (select 0)";
                    } else {
                        orderBy = "order by tempordernumber";
                        // index + 7 lands just past "select " of the first select, so " from
                        // (select a from t) x" becomes " from (select  0 as tempordernumber, a
                        // from t) x".
                        from = new StringBuilder(from).insert(index + 7, " 0 as tempordernumber, ").toString();
                    }
                }

                // Here the order clause sits only inside OVER; the outer query filters on rn.
                builder.append("select * from (select ").append(fields).append(", ROW_NUMBER() OVER(").append(orderBy).append(") rn");
                builder.append(from).append(where).append(" ) tmp where 1=1 ");
                builder.append(" and rn > ").append(start);
                builder.append(" and rn <= ").append(end);
            } else {
                builder.append("select ").append(fields).append(from).append(where).append(orderBy);
            }
        }

        return builder.toString();
    }

    public Select primaryKey(String sqlprimarykey) {
        this.primaryKey = sqlprimarykey;
        return this;
    }

    public Select poolName(String poolname) {
        this.poolName = poolname;
        return this;
    }

    /**
     * Returns the first row, or null when there are no rows or when an exception occurs, which is
     * printed rather than thrown.
     */
    public T executeForObject(Class<T> tClass) {
        try {
            List<T> list = execute(tClass);
            if(list != null && list.size() > 0){
                return list.get(0);
            }else{
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
