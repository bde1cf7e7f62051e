package fr.torsator.ipag.sphere.jpa.api;

import javax.persistence.TypedQuery;

/**
 * This interface defines generic service to create a Test query
 *
 * @param <T> type for entity
 */
public interface TestQueryCreator<T> {

    /**
     * Create a TypedQuery instance
     *
     * @param type      final class T for entity
     * @param nameQuery query name
     * @return TypedQuery instance
     * @throws IllegalArgumentException if any query parameter or name error
     */
    public TypedQuery<T> createTestQuery(Class<T> type, final String nameQuery);
}
