/*
 * Adds access to the current session and workspace id to the shared worker base, and narrows the
 * return type of its builder methods to this class.
 */
package fr.torsator.ipag.sphere.client.worker;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.worker.AbstractSphereWorker;

public abstract class SphereWorker<S,R> extends AbstractSphereWorker<S,R> {

	public SphereWorker() {
		super();
	}
	
	public SphereWorker(String url) {
		super(url);
	}
	
	/**
	 * Read on each call, so the worker sees a session that changed after it was built.
	 */
	protected String getSession() {
		return SphereApp.getInstance().getSession();
	}

	protected String getWorkspace() {
		return Preferences.getInstance().getPreference("sphere.user.workspace_id", true);
	}

	// The builder methods return this worker's type, so a chain can be assigned to a SphereWorker.
	@Override
	public SphereWorker<S, R> setUrl(String url) {
		// The cast succeeds only if the base method returns this object or another SphereWorker;
		// each override below relies on the same thing.
		return (SphereWorker<S, R>) super.setUrl(url);
	}

	@Override
	public SphereWorker<S, R> getEntityAs(Class<R> c) {
		return (SphereWorker<S, R>) super.getEntityAs(c);
	}

	@Override
	public SphereWorker<S, R> contentType(String contentType) {
		return (SphereWorker<S, R>) super.contentType(contentType);
	}

	@Override
	public SphereWorker<S, R> accept(String type) {
		return (SphereWorker<S, R>) super.accept(type);
	}

	@Override
	public SphereWorker<S, R> doPost() {
		return (SphereWorker<S, R>) super.doPost();
	}
	
}
