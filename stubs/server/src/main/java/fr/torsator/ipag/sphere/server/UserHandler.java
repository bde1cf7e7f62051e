package fr.torsator.ipag.sphere.server;

import fr.torsator.ipag.sphere.jpa.entity.RequestUser;
import fr.torsator.ipag.sphere.jpa.entity.User;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the data centre's REST server: the /user endpoints (handshake, login, logout,
 * account request, dashboard).
 */
class UserHandler implements SphereServer.Handler {

    private final State state;

    UserHandler(State state) {
        this.state = state;
    }

    @Override
    public Object handle(SphereServer.Call c) throws Exception {
        switch (c.name) {
            case "get_access_rights":
                return accessRights();
            case "get_properties":
                return bean(Map.of("dev_mode", String.valueOf(c.dev)));
            case "login":
                return login(c.bean().getMap());
            case "logout":
                state.sessions.remove(c.session);
                return bean(Map.of("status", "ok"));
            case "request_creation":
                return requestCreation(c.bean().getMap());
            case "get_user_dashboard":
                return dashboard(c.user);
            default:
                throw new State.Fail(404, "no resource /user/" + c.name);
        }
    }

    static SimpleBean bean(Map<String, ?> map) {
        SimpleBean b = new SimpleBean();
        b.setMapObject(new LinkedHashMap<>(map));
        return b;
    }

    /**
     * The whole access-rights table, in the shape AccessRightsBean reads (it has no setters):
     * the client checks its own role against it.
     */
    private String accessRights() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><access_rights>");
        state.roleGroups.forEach((group, roles) -> {
            xml.append("<group id=\"").append(group).append("\">");
            roles.forEach(r -> xml.append("<entity role=\"").append(r).append("\"/>"));
            xml.append("</group>");
        });
        Map<String, StringBuilder> resources = new LinkedHashMap<>();
        for (String[] g : state.grants) {
            StringBuilder r = resources.computeIfAbsent(g[0], id -> new StringBuilder());
            r.append("<grant ").append(g[1] != null ? "role" : "group").append("=\"").append(g[1] != null ? g[1] : g[2]).append("\">");
            for (String right : g[3].split(",")) {
                r.append("<right>").append(right).append("</right>");
            }
            r.append("</grant>");
        }
        resources.forEach((id, grants) -> xml.append("<resource id=\"").append(id).append("\">").append(grants).append("</resource>"));
        return xml.append("</access_rights>").toString();
    }

    /**
     * Checks the salted hash LoginPanel sends: signed md5(password) + signed md5(client salt),
     * with the day of year added when the client puts it in the hash. The md5 answered is the one
     * that, stored by the client and sent back the next time, passes again.
     */
    private SimpleBean login(Map<String, String> in) {
        String login = in.get("login");
        User u = state.userByLogin(login);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("login", login);
        BigInteger sent = null;
        try {
            sent = State.signed(in.get("md5"));
        } catch (RuntimeException e) {
            // not a hex hash: refused below
        }
        BigInteger expected = u == null || "true".equals(u.getDeleted()) ? null : state.saltedHash(u);
        BigInteger day = BigInteger.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        if (expected == null || sent == null || !(sent.equals(expected) || sent.equals(expected.add(day)))) {
            out.put("status", "error");
            return bean(out);
        }
        String session = State.newSession();
        state.sessions.put(session, u);
        u.setLastLoginDate(new Date());
        u.setLastLoginIp(in.get("ip"));
        out.put("status", "ok");
        out.put("login", u.getLogin());
        out.put("user_id", u.getId());
        out.put("role", u.getRole());
        out.put("md5", HexFormat.of().formatHex(expected.subtract(sent.subtract(expected)).toByteArray()));
        out.put("session", session);
        out.put("restricted", u.getRestricted());
        out.put("workspace_ids", state.workspacesOf(u).stream().map(w -> w.getId().toString()).collect(Collectors.joining(",")));
        return bean(out);
    }

    private SimpleBean requestCreation(Map<String, String> in) {
        String email = in.get("email");
        if (state.userByLogin(email) != null) {
            throw new State.Fail(409, "user " + email + " already exists");
        }
        if (state.requests.stream().anyMatch(r -> r.getEmail().equals(email))) {
            throw new State.Fail(406, "request for " + email + " already sent");
        }
        RequestUser r = new RequestUser();
        r.setId(state.newId());
        r.setEmail(email);
        r.setIdent(in.get("ident"));
        r.setPassword(in.get("md5"));
        r.setRequestIp(in.get("ip"));
        r.setRequestDate(new Date());
        state.requests.add(r);
        state.journal.add("request " + email + ": " + in.get("description"));
        SimpleBean b = new SimpleBean();
        b.setString("ok");
        return b;
    }

    private SimpleBean dashboard(User u) {
        state.check(u, "dashboard_data", "select");
        List<Integer> mine = state.workspacesOf(u).stream().map(w -> w.getId()).collect(Collectors.toList());
        List<State.DataFile> seen = state.files.values().stream().filter(f -> f.workspaces().stream().anyMatch(mine::contains))
                .collect(Collectors.toList());
        List<State.Proc> own = new ArrayList<>();
        state.processes.values().stream().filter(p -> p.userId() == u.getId()).forEach(own::add);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("user_nb", state.users.size());
        out.put("request_user_nb", state.requests.size());
        out.put("raw_data_nb", seen.stream().filter(State.DataFile::raw).count());
        out.put("raw_data_nb_total", state.files.values().stream().filter(State.DataFile::raw).count());
        out.put("reduced_data_nb", seen.stream().filter(f -> !f.raw()).count());
        out.put("reduced_data_nb_total", state.files.values().stream().filter(f -> !f.raw()).count());
        out.put("process_nb", own.size());
        out.put("process_nb_total", state.processes.size());
        out.put("running_nb", own.stream().filter(p -> p.status().equals("started")).count());
        out.put("to_validate_nb", own.stream().filter(p -> p.validation().equals("to_validate")).count());
        out.put("to_validate_global", state.processes.values().stream().filter(p -> p.validation().equals("to_validate")).count());
        return bean(out);
    }
}
