package com.lormevio.accounting.db.ormlite;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/** An ORMLite DAO that also runs the same raw query many times with new arguments. */
public class JZDao<T, ID> extends BaseDaoImpl<T, ID> {

    public JZDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public JZFastQuery<T, ID> fastQuery() {
        return new JZFastQuery<>(this);
    }
}
