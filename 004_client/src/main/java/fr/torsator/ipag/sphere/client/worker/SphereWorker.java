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
	
	protected String getSession() {
		return SphereApp.getInstance().getSession();
	}

	protected String getWorkspace() {
		return Preferences.getInstance().getPreference("sphere.user.workspace_id", true);
	}
	
}
