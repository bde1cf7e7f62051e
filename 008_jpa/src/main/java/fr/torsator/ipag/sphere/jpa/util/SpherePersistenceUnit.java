/*
 * Spring service for the "sphere" persistence unit named SpherePU, whose validation query is
 * Instrument.QUERY. The of method creates one instance per database url and caches it.
 * stopKeepAliveConnections stops keep-alive on each cached instance.
 */
package fr.torsator.ipag.sphere.jpa.util;

import fr.torsator.ipag.sphere.jpa.api.AbstractPersistenceUnit;
import fr.torsator.ipag.sphere.jpa.api.PersistenceUnit;
import fr.torsator.ipag.sphere.jpa.api.ValidationQuery;
import fr.torsator.ipag.sphere.jpa.entity.Instrument;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("SpherePU")
public class SpherePersistenceUnit extends AbstractPersistenceUnit {

	private static final Logger LOG = LoggerFactory.getLogger(SpherePersistenceUnit.class);

	public static final String SPHERE_PERSISTENCE_UNIT_NAME = "SpherePU";

	/**
	 * Built from the literal placeholder url text and never put in the map, so
	 * stopKeepAliveConnections does not reach it.
	 */
	public static final SpherePersistenceUnit SPHERE_PERSISTENCE_UNIT = new SpherePersistenceUnit();
	public static final Map<String, SpherePersistenceUnit> SPHERE_PERSISTENCE_UNITS = new HashMap<>();

	SpherePersistenceUnit() {
		this("${sphere.db.url}");
	}

	private SpherePersistenceUnit(String url) {
		super(url);
	}
	
	public static SpherePersistenceUnit of(final String url) {
		// A second call with the same url returns the instance made by the first.
		SpherePersistenceUnit pu = SPHERE_PERSISTENCE_UNITS.get(url);
		if (pu == null) {
			pu = new SpherePersistenceUnit(url);
			SPHERE_PERSISTENCE_UNITS.put(url, pu);
		}
		return pu;
	}

	public static void stopKeepAliveConnections() {
		for (PersistenceUnit pu : SPHERE_PERSISTENCE_UNITS.values()) {
			pu.stopKeepAlive();
		}
	}

	@Override
	public final String name() {
		return "sphere";
	}

	@Override
	public final String getPUName() {
		return SPHERE_PERSISTENCE_UNIT_NAME;
	}

	@Override
	public final ValidationQuery getValidationQuery() {
		return Instrument.QUERY;
	}
}
