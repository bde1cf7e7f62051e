/*
 * Checked exception that gathers OutOfRangeException instances so that several bound failures can
 * be thrown as one; entries that are equal by parameter name and range are stored once.
 */
package fr.torsator.ipag.sphere.api;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class OutOfRangeExceptions extends Exception {

    private final Set<OutOfRangeException> errors = new HashSet();

    public OutOfRangeExceptions() {}

    /**
     * Add a error. Duplicates are ignored.
     * @param error
     * @return
     */
    public boolean add(OutOfRangeException error) {
        return errors.add(error);
    }

    public boolean addAll(OutOfRangeExceptions outOfRanges){
        // Merges another aggregate's errors and returns true if any of them was new.
        return errors.addAll(outOfRanges.getErrors());
    }

    public boolean isEmpty(){
        return errors.isEmpty();
    }

    @Override
    public String getMessage(){
        // Joins each error message with newlines, in HashSet iteration order, which is not
        // defined.
        return errors.stream()
            .map(e -> e.getMessage())
            .collect(Collectors.joining("\n"));
    }

    public Set<String> getMessages(){
        return errors.stream()
            .map(e -> e.getMessage())
            .collect(Collectors.toSet());
    }

    public Set<OutOfRangeException> getErrors(){
        // Returns the internal set itself, so changes made through it alter this aggregate.
        return errors;
    }
}
