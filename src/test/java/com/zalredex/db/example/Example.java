/*
 * Plays the caller's side against H2 in memory: createUsers fills a six-row users table, H2DB
 * answers each query over a new JDBC connection to the same URL, and main registers one H2DB in
 * Sql.dbList before running a paged select, a one-row select and a count. DB_CLOSE_DELAY=-1 in the
 * URL keeps the database alive between those connections.
 */
package com.zalredex.db.example;

import com.zalredex.db.DB;
import com.zalredex.db.Sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Example: the caller's part. H2 in memory stands in for the caller's database.
 */
public class Example {

    /** The caller's DB: runs the SQL over JDBC and gives each row's first column as tClass. */
    public static class H2DB implements DB {
        private final String url;
        /**
         * Returned for every pool name.
         */
        private final String dbType;

        public H2DB(String url, String dbType) {
            this.url = url;
            this.dbType = dbType;
        }

        @Override
        public String getDBType(String poolName) {
            return dbType;
        }

        @Override
        public <T> List<T> queryForList(String poolName, String sql, Class<T> tClass) {
            List<T> list = new ArrayList<>();
            // Resources close in reverse order: result set, statement, then connection.
            try (Connection conn = DriverManager.getConnection(url);
                 Statement st = conn.createStatement();
                 ResultSet rs = st.executeQuery(sql)) {
                while (rs.next()) {
                    // Only the first column is read, converted by JDBC to tClass.
                    list.add(rs.getObject(1, tClass));
                }
            } catch (SQLException e) {
                // Wrapped unchecked because this override declares no checked exceptions.
                throw new IllegalStateException(e);
            }
            return list;
        }
    }

    /** Makes the table users with ids 1 to 6. */
    public static void createUsers(String url) throws SQLException {
        String[] names = {"Ann", "Bob", "Cid", "Dan", "Eve", "Fay"};
        int[] ages = {18, 25, 33, 41, 52, 19};
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            // Fails if the table exists, so each URL may be set up only once.
            st.execute("create table users (id int primary key, name varchar(20), age int)");
            try (PreparedStatement ps = conn.prepareStatement("insert into users (id, name, age) values (?, ?, ?)")) {
                for (int i = 0; i < names.length; i++) {
                    // Ids run from 1 to 6 in array order.
                    ps.setInt(1, i + 1);
                    ps.setString(2, names[i]);
                    ps.setInt(3, ages[i]);
                    ps.executeUpdate();
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        String url = "jdbc:h2:mem:example;MODE=MySQL;DB_CLOSE_DELAY=-1";
        createUsers(url);
        Sql.dbList.add(new H2DB(url, "mysql"));

        // Ages above 20 by id desc are ids 5, 4, 3, 2; rows 2 to 3 give Dan and Cid.
        List<String> names = Sql.<String>select("name").from("users").where("age > 20")
                .orderBy("id desc").limit(1, 3).execute(String.class);
        System.out.println("age > 20, by id desc, rows 2 to 3: " + names);
        System.out.println("id = 3: " + Sql.select("name").from("users").where("id = 3").executeForObject(String.class));
        // Counts all six rows, as there is no where clause.
        System.out.println("count: " + Sql.count("*", "total").from("users").executeForObject(Integer.class));
    }
}
