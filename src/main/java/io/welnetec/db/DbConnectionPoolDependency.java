package io.welnetec.db;

/**
 * Interface for dependency injection of a {@link DbConnectionPool}
 */
public interface DbConnectionPoolDependency {
    /**
     * Returns a cached instance of {@link DbConnectionPool}
     *
     * @return an instance of {@link DbConnectionPool}
     */
    default DbConnectionPool getDbConnectionPool() {
        // Every dependent gets the shared Hikari pool unless this method is overridden.
        return DbHikariConnectionPool.getInstance();
    }
}
