package fr.torsator.ipag.sphere.common.util;

import java.util.ArrayDeque;

/**
 * This class implements a circular ArrayDeque; getting the first element
 * returns the element and sets it back as the last element.
 * It is a LIFO, then FIFO dequeue (element is polled (POP), and added as
 * last element (FIFO)). 
 * 
 * Warning: you may not use {@link poll} and {@link add} methods
 *  
 * @param <E> the elements type
 */
public class CircularQueue<E> extends ArrayDeque<E> {

	/**
	 * Returns, removes, and replaces the first element of this queue or null
	 * if the queue is empty.
	 * 
	 * @return the first element, or <code>null</code> if the queue is empty.
	 */
	public E next() {
		// ArrayDeque refuses null elements, so a null here only means the queue is empty;
		// otherwise the head moves to the tail, e.g. [a,b,c] becomes [b,c,a].
		E next = pollFirst();
		if (next != null)
			offerLast(next);
		return next;
	}
	
	/**
	 * Since it is a circular queue, always return true.
	 * 
	 * @return always true as it is a circular queue
	 */
	public boolean hasNext() {
		return true;
	}



}
