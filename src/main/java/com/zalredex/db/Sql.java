/*
 * Shared registry of database backends, of which Select uses the first, plus static entry points
 * that start a new Select builder, optionally seeded with one field or a count column.
 */
package com.zalredex.db;

import com.zalredex.db.dml.Select;

import java.util.ArrayList;
import java.util.List;

public interface Sql {
     List<DB> dbList = new ArrayList<>();

       static Select select() {
          return new Select();
     }

       static <T> Select<T> select(String field) {
          return new Select<>().select(field);
     }

       static Select<Integer> count(String field, String name) {
          return new Select<Integer>().count(field, name);
     }
}
