package fr.torsator.ipag.sphere.client.util;

/**
 * A Runnable carrying one parameter, read back in run() through getParam().
 */
public abstract class ParamRunnable<T> implements Runnable {

	private final T param;

	public ParamRunnable(T param) {
		this.param = param;
	}

	public T getParam() {
		return param;
	}
}
