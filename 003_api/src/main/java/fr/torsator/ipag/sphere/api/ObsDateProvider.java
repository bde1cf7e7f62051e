package fr.torsator.ipag.sphere.api;

import java.time.ZonedDateTime;

public interface ObsDateProvider {

    /**
     * Date and time of the observation, including its zone.
     */
    ZonedDateTime getObservationDateTime();
}
