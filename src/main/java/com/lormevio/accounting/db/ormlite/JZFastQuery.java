package com.lormevio.accounting.db.ormlite;

import android.text.TextUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A select of some columns that is written once and run with new arguments: columns and
 * conditions first, then {@code build()}, then {@code bindArgs(..).queryForFirst()} as often as
 * needed. Only the selected columns are filled in the rows it returns.
 */
public class JZFastQuery<T, ID> {

    private final JZDao<T, ID> dao;
    private final List<String> columns = new ArrayList<>();
    private String sql;
    private Object[] template;
    private String[] args;

    JZFastQuery(JZDao<T, ID> dao) {
        this.dao = dao;
    }

    public JZFastQuery<T, ID> selectColumns(String column) {
        columns.add(column);
        return this;
    }

    public JZWhere<T, ID> where() {
        return new JZWhere<>(this);
    }

    JZFastQuery<T, ID> build(String whereClause, List<Object> values) {
        sql = "select " + (columns.isEmpty() ? "*" : TextUtils.join(", ", columns)) + " from "
                + dao.getTableInfo().getTableName() + " where " + whereClause;
        template = values.toArray();
        return this;
    }

    /** Values for the {@link JZWhere#ARG} places, in the order of the conditions. */
    public JZFastQuery<T, ID> bindArgs(String... values) {
        args = new String[template.length];
        int next = 0;
        for (int i = 0; i < template.length; i++) {
            args[i] = template[i] == JZWhere.ARG ? values[next++] : String.valueOf(template[i]);
        }
        return this;
    }

    public T queryForFirst() throws SQLException {
        return dao.queryRaw(sql, dao.getRawRowMapper(), args).getFirstResult();
    }
}
