/*
 * A validation query for the Instrument table, with one shared instance. test runs
 * findOneInstrument, which executes the Instrument.findAll named query capped at one row through a
 * TestQueryCreator, so the database is reached without loading the whole table. Any failure
 * propagates to the caller of test.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.api.TestQueryCreator;
import fr.torsator.ipag.sphere.jpa.api.ValidationQuery;
import fr.torsator.ipag.sphere.jpa.entity.Instrument;

import java.util.List;

import javax.persistence.TypedQuery;

public class InstrumentJQLQuery implements ValidationQuery {

    private final static InstrumentJQLQuery INSTANCE = new InstrumentJQLQuery();

    public static InstrumentJQLQuery getInstance() {
        return INSTANCE;
    }

    public InstrumentJQLQuery() {
        super();
    }

    @Override
    public void test(TestQueryCreator pu) throws IllegalArgumentException {
        findOneInstrument(pu);
    }

    public List<Instrument> findOneInstrument(TestQueryCreator pu) throws IllegalArgumentException {
        final TypedQuery<Instrument> query = pu.createTestQuery(Instrument.class, "Instrument.findAll");
        // With the cap at one row, an empty table yields an empty list and a full table yields one
        // entity.
        query.setMaxResults(1);
        return query.getResultList();
    }

}
