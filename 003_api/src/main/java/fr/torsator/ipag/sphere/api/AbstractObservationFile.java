/*
 * Abstract base type combining the Path, Serializable, Indexed and ObsDateProvider contracts,
 * adding no members of its own.
 */
package fr.torsator.ipag.sphere.api;

import java.io.Serializable;
import java.nio.file.Path;

public abstract class AbstractObservationFile implements Serializable, Path, Indexed, ObsDateProvider {

}
