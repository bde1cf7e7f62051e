package fr.torsator.ipag.sphere.client.jmcs;

/**
 * The project's App for stand-alone frames (SphJMCS): the jmcs App life cycle under the project's package.
 */
public abstract class App extends fr.jmmc.jmcs.App {

	protected App(String[] args) {
		super(args);
	}
}
