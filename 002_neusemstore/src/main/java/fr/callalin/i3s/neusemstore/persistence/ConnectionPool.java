/*
 * Each getConnection call opens a new JDBC connection through DriverManager with the stored URL
 * and credentials; nothing is kept for reuse, so callers own and must close each connection.
 */
package fr.callalin.i3s.neusemstore.persistence;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Hands out JDBC connections to one database.
 */
public class ConnectionPool {

    private final String url;
    private final String login;
    private final String password;

    public ConnectionPool(String url, String login, String password) {
        this.url = url;
        this.login = login;
        this.password = password;
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, login, password);
    }
}
