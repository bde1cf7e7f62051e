package fr.torsator.ipag.sphere.jpa.api;

/**
 * This class defines an "not found" exception to notify the entity class can not be instantiated from JPA
 * NamedQuery.getSingleResult(). The given message tells what is missing.
 */
public class NotFoundEntityException extends Exception {

    /**
     * This form leaves the message null; the other constructors carry text naming what is missing.
     */
    public NotFoundEntityException() {
    }

    public NotFoundEntityException(final String msg) {
        super(msg);
    }

    public NotFoundEntityException(final String msg, final Throwable t) {
        super(msg, t);
    }

}
