/*
 * Holds a date and a value of any type, both set once at construction.
 */
package fr.torsator.ipag.sphere.jpa.util;

import java.time.LocalDateTime;

public class OutOfDateValueException<V> {

	private final LocalDateTime date;
	private final V value; 
	
	public OutOfDateValueException(LocalDateTime date, V value) {
		this.date = date;
		this.value = value;
	}
	
}
