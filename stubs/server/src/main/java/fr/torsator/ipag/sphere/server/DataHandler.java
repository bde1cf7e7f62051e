package fr.torsator.ipag.sphere.server;

import fr.torsator.ipag.sphere.api.IndexedIdentified;
import fr.torsator.ipag.sphere.jpa.entity.User;
import fr.torsator.ipag.sphere.object.ComboBoxBean;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the data centre's REST server: the /data endpoints. In this part, the user combos
 * of "View as" and of sharing (/data/combobox_query).
 */
class DataHandler implements SphereServer.Handler {

    private final State state;

    DataHandler(State state) {
        this.state = state;
    }

    @Override
    public Object handle(SphereServer.Call c) throws Exception {
        switch (c.name) {
            case "combobox_query":
                return combo(c.user, c.read(ComboBoxBean.class));
            default:
                throw new State.Fail(404, "no resource /data/" + c.name);
        }
    }

    /** Users matching the typed text: anyone for "View as" (admin), else those a workspace or group may still be shared with. */
    private ComboBoxBean combo(User u, ComboBoxBean in) {
        Map<String, String> params = in.getParamsMap();
        String id = params == null ? null : params.get("id");
        Set<User> excluded = new HashSet<>();
        switch (in.getType()) {
            case "workspace_groups_view_as_user":
                state.check(u, "adminPanel", "select");
                break;
            case "workspace_share_user":
                excluded.add(state.workspace(id).getUserId());
                excluded.addAll(state.workspace(id).getUserCollection());
                break;
            case "workspace_group_share_user":
                excluded.add(state.group(id).getAuthorId());
                excluded.addAll(state.group(id).getUserCollection());
                break;
            default:
                throw new State.Fail(400, "unknown combo box type " + in.getType());
        }
        String query = in.getQuery() == null ? "" : in.getQuery().toLowerCase();
        ComboBoxBean out = new ComboBoxBean();
        out.setType(in.getType());
        out.setPopulate(Boolean.TRUE.equals(in.getPopulate()));
        Collection<User> users = state.users.values();
        for (User x : users) {
            if (!excluded.contains(x) && !"true".equals(x.getDeleted()) && (x.getLabel() + " " + x.getLogin()).toLowerCase().contains(query)) {
                out.getItems().add(new ComboBoxBean.Item(new IndexedIdentified() {
                    public Integer getId() {
                        return x.getId();
                    }

                    public String getName() {
                        return x.getLabel() + " (" + x.getLogin() + ")";
                    }
                }));
            }
        }
        return out;
    }
}
