package fr.torsator.ipag.sphere.jpa.api;

/**
 * This interface defines generic service to create a SELECT query
 *
 * @param <T> type for entity
 */
public interface SelectQueryCreator<T> {

    /**
     * Create a SelectQuery instance
     *
     * @param entityType final class T for entity
     * @param forceNew   flag to indicate necessity of forcing a new entity manager
     * @return SelectQuery instance
     * @throws IllegalArgumentException if any query parameter error
     */
    public SelectQuery<T> createSelectQuery(Class<T> entityType, boolean forceNew);
}
