package fr.torsator.ipag.sphere.server;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the data centre's REST server: the /maintenance endpoints. The maintenance window
 * is a setting of the stand-in (sphere.server.maintenance, e.g. "08:00-12:00", none by default).
 */
class MaintenanceHandler implements SphereServer.Handler {

    private final State state;

    MaintenanceHandler(State state) {
        this.state = state;
    }

    @Override
    public Object handle(SphereServer.Call c) throws Exception {
        switch (c.name) {
            case "is_maintenance_mode":
                return maintenanceMode(c.bean().getEntry("time"));
            case "data_statistics":
            case "process_statistics":
            case "save_preset":
                return new ProcessRunHandler(state).maintenance(c);
            default:
                throw new State.Fail(404, "no resource /maintenance/" + c.name);
        }
    }

    /** In maintenance when the given time (milliseconds, now when absent) falls in the window. */
    private Object maintenanceMode(String time) {
        Map<String, Object> out = new LinkedHashMap<>();
        String window = state.maintenanceWindow;
        boolean in = false;
        if (window != null && !window.isBlank()) {
            String[] range = window.split("-");
            LocalTime at = LocalTime.ofInstant(time == null || time.isBlank() ? Instant.now() : Instant.ofEpochMilli(Long.parseLong(time)),
                    ZoneId.systemDefault());
            in = !at.isBefore(LocalTime.parse(range[0].trim())) && at.isBefore(LocalTime.parse(range[1].trim()));
        }
        out.put("maintenance_mode", in);
        out.put("maintenance_value", window == null ? "" : window);
        return UserHandler.bean(out);
    }
}
