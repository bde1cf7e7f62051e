/*
 * Checked exception for a string that cannot be converted; DayPanel catches it around
 * ExecutionStatut.convert when turning a status into a colour.
 */
package fr.torsator.ipag.sphere.client.exception;

public class InvalidStringException extends Exception {
	private static final long serialVersionUID = 8598808720921558881L;

	public InvalidStringException() {
		super();
	}
	
	public InvalidStringException(String s) {
		super(s);
	}
	
	public InvalidStringException(Throwable thr) {
		super(thr);
	}
	
	public InvalidStringException(String s, Throwable thr) {
		super(s, thr);
	}
}
