/*
 * Checks the Select builder two ways: sqlOf captures the SQL text that execute hands to a callback
 * for a named dialect, and the other tests put in-memory H2 databases or a stub DB into the shared
 * static Sql.dbList and compare the rows returned. Each test instance copies Sql.dbList when
 * created, and restoreDbList puts that copy back after the test.
 */
package com.zalredex.db.dml;

import com.zalredex.db.DB;
import com.zalredex.db.Sql;
import com.zalredex.db.example.Example;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SelectTest {

    /**
     * Static so every database URL in the run gets a new number; a reused name would reach a
     * database that DB_CLOSE_DELAY=-1 kept alive, and createUsers would fail on the existing
     * table.
     */
    private static int dbCount;

    private final List<DB> saved = new ArrayList<>(Sql.dbList);

    @AfterEach
    void restoreDbList() {
        Sql.dbList.clear();
        Sql.dbList.addAll(saved);
    }

    /**
     * Returns the first SQL string the builder passes to the callback, which answers with no rows;
     * get(0) throws if none was passed.
     */
    private static String sqlOf(Select select, String dbType) throws Exception {
        List<String> sqls = new ArrayList<>();
        select.execute(dbType, sql -> {
            sqls.add((String) sql);
            return Collections.emptyList();
        });
        return sqls.get(0);
    }

    private static DB usersDB(String mode, String dbType) throws Exception {
        // For mode MySQL on the first call: jdbc:h2:mem:MySQL1;MODE=MySQL;DB_CLOSE_DELAY=-1.
        String url = "jdbc:h2:mem:" + mode + (++dbCount) + ";MODE=" + mode + ";DB_CLOSE_DELAY=-1";
        Example.createUsers(url);
        return new Example.H2DB(url, dbType);
    }

    private static String pageSqlFor(String dbType) throws Exception {
        // limit(1, 3) asks for rows 2 to 3, which MySQL writes as offset 1, count 2.
        return sqlOf(Sql.select("id").from("users").orderBy("id").limit(1, 3), dbType);
    }

    @Test
    void dialectIsChosenByName() throws Exception {
        assertTrue(pageSqlFor("mysql").endsWith(" limit 1,2"));
        assertTrue(pageSqlFor("sqlserver").contains("ROW_NUMBER() OVER("));
        // Any name other than mysql or sqlserver gets the rownum form.
        assertTrue(pageSqlFor("anything").contains("rownum"));
    }

    @Test
    void buildsMySql() throws Exception {
        // Each clause is given bare and with its keyword; both must give the same SQL, and the
        // blank and() adds nothing.
        String[][] clauses = {{"users", "age > 20", "id desc"}, {"from users", "where age > 20", "order by id desc"}};
        for (String[] c : clauses) {
            Select select = Sql.select("id").select("name").from(c[0]).where(c[1]).and("name <> 'Bob'").and(" ")
                    .or("id = 1").orderBy(c[2]).limit(1, 3);
            assertEquals("select id,name from users where age > 20 and name <> 'Bob' or id = 1 order by id desc limit 1,2",
                    sqlOf(select, "mysql").replaceAll(" +", " "));
        }
    }

    @Test
    void pagesGiveTheSameRowsOnEachDialect() throws Exception {
        String[][] dialects = {{"MySQL", "mysql"}, {"Oracle", "oracle"}, {"MSSQLServer", "sqlserver"}};
        for (String[] d : dialects) {
            Sql.dbList.add(0, usersDB(d[0], d[1]));
            // Ages above 20 are ids 2 to 5; by age desc that is 5, 4, 3, 2, so rows 2 to 3 are 4
            // then 3.
            List<?> ids = Sql.select("id").from("users").where("age > 20").orderBy("age desc").limit(1, 3)
                    .execute(Integer.class);
            if (d[1].equals("sqlserver")) {
                assertEquals(new HashSet<>(Arrays.asList(4, 3)), new HashSet<>(ids), d[0]);
            } else {
                assertEquals(Arrays.asList(4, 3), ids, d[0]);
            }
        }
        // Runs on the SQL Server-mode database the loop inserted last at the front; the six-row
        // table is cut to 3 rows.
        for (String from : new String[] {"users", "(select id from users) t"}) {
            assertEquals(3, Sql.select("id").from(from).limit(3).execute(Integer.class).size(), from);
        }
    }

    @Test
    void runsThroughTheRegisteredDB() throws Exception {
        Sql.dbList.clear();
        assertEquals(Collections.emptyList(), Sql.select("id").from("users").execute(Integer.class));

        List<String> pools = new ArrayList<>();
        // Records each pool name it is asked with and returns the generated SQL as the only row.
        Sql.dbList.add(new DB() {
            @Override
            public String getDBType(String poolName) {
                pools.add(poolName);
                return "mysql";
            }

            @Override
            public <T> List<T> queryForList(String poolName, String sql, Class<T> tClass) {
                pools.add(poolName);
                return Collections.singletonList(tClass.cast(sql));
            }
        });
        List<?> rows = Sql.select("id").from("users").poolName("pool1").execute(String.class);
        assertEquals(Collections.singletonList("select id from users"), rows);
        // Both the dialect lookup and the query got the pool name set on the builder.
        assertEquals(Arrays.asList("pool1", "pool1"), pools);
    }

    @Test
    void executeForObjectGivesTheFirstRowOrNull() throws Exception {
        Sql.dbList.add(0, usersDB("MySQL", "mysql"));
        assertEquals("Ann", Sql.select("name").from("users").orderBy("id").executeForObject(String.class));
        // No user has an id above 100, so there is no first row.
        assertNull(Sql.select("name").from("users").where("id > 100").executeForObject(String.class));
    }

    @Test
    void countsRows() throws Exception {
        Sql.dbList.add(0, usersDB("MySQL", "mysql"));
        // Bob, Cid, Dan and Eve are older than 20.
        assertEquals(4, Sql.count("*", "total").from("users").where("age > 20").executeForObject(Integer.class));
    }
}
