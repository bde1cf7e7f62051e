package fr.torsator.ipag.sphere.server;

import fr.torsator.ipag.sphere.jpa.entity.User;
import fr.torsator.ipag.sphere.object.MessageStatusBean;
import fr.torsator.ipag.sphere.server.State.Proc;

import java.util.Map;

/**
 * Stand-in for the data centre's REST server: the /validation endpoints (accept, reject, to
 * reprocess, undo), /tdb (processes sent to the target database) and /grid (logs of processes
 * run on the grid, grid requests). What the grid and the target database would do is recorded.
 */
class ValidationHandler implements SphereServer.Handler {

    private final State state;
    private final ProcessRunHandler runs;

    ValidationHandler(State state) {
        this.state = state;
        this.runs = new ProcessRunHandler(state);
    }

    @Override
    public Object handle(SphereServer.Call c) throws Exception {
        User u = c.user;
        Map<String, String> m = c.bean().getMap();
        switch (c.name) {
            case "change":
                return change(u, runs.proc(u, m.get("processId")), m.get("validationStatus"), m.get("previousValidationStatus"),
                        "true".equals(m.get("forceChange")));
            case "undo":
                Proc p = runs.proc(u, m.get("processId"));
                check(u, p, false);
                String previous = runs.info(p).get("previous_validation_status");
                if (previous == null) {
                    return message("No validation to undo for process " + p.id() + ".");
                }
                runs.info(p).put("previous_validation_status", null);
                runs.put(p, p.status(), previous);
                return message(null);
            case "to_tdb":
                state.check(u, "targetDatabase", "update");
                Proc t = runs.proc(u, m.get("process_id"));
                if (!t.status().equals("finished")) {
                    throw new State.Fail(500, "fr.torsator.ipag.sphere.server.ProcessException: process " + t.id() + " has no outputs to send.");
                }
                runs.info(t).put("tdb", "true");
                state.journal.add("to TDB: process " + t.id() + " by " + u.getLogin());
                return DataHandler.bean("Successfully added to TDB", null);
            case "process_std_log":
                state.check(u, "grid", "select");
                Proc g = runs.proc(u, m.get("process_id"));
                if ("local".equals(runs.info(g).get("grid_node"))) {
                    throw new State.Fail(404, "404 process " + g.id() + " did not run on the grid, no " + m.get("log_type"));
                }
                String log = "stderr".equals(m.get("log_type")) ? "" : runs.info(g).get("log");
                return DataHandler.bean(null, Map.of("log", "[" + runs.info(g).get("grid_node") + "] " + m.get("log_type") + "\n" + log));
            case "request_grid_api":
            case "system_maintenance":
                state.check(u, "adminPanel", "select");
                state.journal.add("grid " + c.name + " by " + u.getLogin() + ": " + m);
                return DataHandler.bean(null, Map.of("status", "recorded", "request", String.valueOf(m)));
            default:
                throw new State.Fail(404, "no resource " + c.name);
        }
    }

    /** Validation of one's own processes needs validation:update, of others' validation:updateAll; forcing needs validationForce. */
    private void check(User u, Proc p, boolean force) {
        state.check(u, "validation", "update");
        if (p.userId() != u.getId()) {
            state.check(u, "validation", "updateAll");
        }
        if (force) {
            state.check(u, "validationForce", "update");
        }
    }

    /** Sets the validation unless it changed since the client read it or the process did not succeed, where only a forced change goes. */
    private MessageStatusBean change(User u, Proc p, String status, String previous, boolean force) {
        check(u, p, force);
        if (!force && previous != null && !previous.equals(p.validation())) {
            return message("Process " + p.id() + " was set to " + p.validation() + " meanwhile, refresh before changing it.");
        }
        if (!force && !p.status().equals("finished") && status.equals("validated")) {
            return message("Process " + p.id() + " is " + p.status() + ", it cannot be validated.");
        }
        runs.info(p).put("previous_validation_status", p.validation());
        runs.put(p, p.status(), status);
        return message(null);
    }

    private static MessageStatusBean message(String text) {
        MessageStatusBean b = new MessageStatusBean();
        b.setMessage(text);
        return b;
    }
}
