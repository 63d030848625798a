package com.lormevio.accounting.db.ormlite;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The conditions of a {@link JZFastQuery}, combined as ORMLite's Where does: {@code and(n)} joins
 * the last n conditions. A value of {@link #ARG} is bound later through {@code bindArgs}.
 */
public class JZWhere<T, ID> {

    public static final Object ARG = new Object();

    private final JZFastQuery<T, ID> query;
    private final LinkedList<String> clauses = new LinkedList<>();
    private final List<Object> values = new ArrayList<>();

    JZWhere(JZFastQuery<T, ID> query) {
        this.query = query;
    }

    public JZWhere<T, ID> eq(String column, Object value) {
        clauses.add(column + " = ?");
        values.add(value);
        return this;
    }

    public JZWhere<T, ID> and(int count) {
        List<String> last = new ArrayList<>(clauses.subList(clauses.size() - count, clauses.size()));
        for (int i = 0; i < count; i++) {
            clauses.removeLast();
        }
        clauses.add("(" + TextUtils.join(" AND ", last) + ")");
        return this;
    }

    public JZFastQuery<T, ID> build() {
        return query.build(TextUtils.join(" AND ", clauses), values);
    }
}
