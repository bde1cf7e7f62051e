package fr.torsator.ipag.sphere.server;

import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.User;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in for the data centre's REST server: the /workspace endpoints (workspace and group
 * trees, lists, details, creation, changes, sharing and deletion).
 */
class WorkspaceHandler implements SphereServer.Handler {

    private final State state;

    WorkspaceHandler(State state) {
        this.state = state;
    }

    static String date(Date d) {
        return d == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    @Override
    public Object handle(SphereServer.Call c) throws Exception {
        User u = c.user;
        state.check(u, "workspace", "select");
        switch (c.name) {
            case "get_user_workspace_group_list":
                return groupList(u, c.bean().getString());
            case "get_user_workspace_list":
                SimpleBean list = new SimpleBean();
                list.setMapListObject(state.workspacesOf(u).stream().map(w -> row(u, w)).collect(Collectors.toList()));
                return list;
            case "get_workspace_detail":
                return detail(u, state.workspace(c.bean().getString()));
            case "get_workspace_group_detail":
                return detail(u, state.group(c.bean().getString()));
            case "get_workspace_calibration_detail":
                return calibration(u, state.workspace(c.bean().getString()));
            case "insert_user_workspace_in_group":
            case "insert_user_recipe_workspace_in_group":
                return insertWorkspace(u, c.bean().getMapList().get(0));
            case "insert_user_workspace_group_in_group":
                return insertGroup(u, c.bean().getMapList().get(0));
            case "modify_workspace_groups":
                return modifyGroups(u, c.read(WorkspaceGroups.class));
            case "modify_workspace":
                Workspace sent = c.read(Workspace.class);
                if (!new String(c.body, java.nio.charset.StandardCharsets.UTF_8).contains("<isPublic>")) {
                    sent.setIsPublic(null); // without isPublic, the <public> that the client's Workspace writes comes from no flag
                }
                return modifyWorkspace(u, sent);
            case "delete_user_workspace":
                return deleteWorkspace(u, state.workspace(c.bean().getString()));
            case "delete_user_workspace_group":
                return deleteGroup(u, state.group(c.bean().getString()));
            case "delete_workspace_process_data":
                return deleteData(u, state.workspace(c.bean().getString()), Map.of());
            case "delete_workspace_data":
                Map<String, String> in = c.bean().getMap();
                return deleteData(u, state.workspace(in.get("workspace_id")), in);
            case "merge_workspace":
                Map<String, String> m = c.bean().getMap();
                return merge(u, state.workspace(m.get("workspace_id")), state.workspace(m.get("to_workspace_id")));
            default:
                throw new State.Fail(404, "no resource /workspace/" + c.name);
        }
    }

    /**
     * The groups the user (or the user viewed as) sees, each with its workspaces, plus two virtual
     * groups: "default" (id 1) listing every workspace seen and "&lt;ungrouped&gt;" (id -1)
     * listing those in no group seen.
     */
    private WorkspaceGroups groupList(User u, String viewAs) {
        if (viewAs != null && !viewAs.isBlank()) {
            state.check(u, "adminPanel", "select");
            u = state.user(Integer.parseInt(viewAs.trim()));
        }
        final User viewer = u;
        List<WorkspaceGroup> seen = state.groups.values().stream().filter(g -> state.sees(viewer, g)).collect(Collectors.toList());
        List<Workspace> workspaces = state.workspacesOf(u);
        Set<Workspace> ungrouped = workspaces.stream().filter(w -> w.getWorkspaceGroupCollection().stream().noneMatch(seen::contains))
                .collect(Collectors.toSet());
        List<WorkspaceGroup> out = new ArrayList<>(seen);
        if (!ungrouped.isEmpty()) {
            WorkspaceGroup g = new WorkspaceGroup(-1, "<ungrouped>", false);
            g.setWorkspaceCollection(ungrouped);
            out.add(g);
        }
        WorkspaceGroup all = new WorkspaceGroup(WorkspaceGroup.DEFAULT_WORKGROUP_ID, "default", false);
        all.setWorkspaceCollection(new HashSet<>(workspaces));
        out.add(all);
        return new WorkspaceGroups(out);
    }

    private Map<String, Object> row(User u, Workspace w) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", w.getId());
        r.put("name", w.getName());
        r.put("creation_date", date(w.getCreationDate()));
        r.put("user_display", w.getUserId().getDisplay());
        r.put("user_email", w.getUserId().getEmail());
        r.put("user_login", w.getUserId().getLogin());
        r.put("admin", state.owns(u, w) || state.can(u.getRole(), "workspace", "updateAll"));
        r.put("file_nb", state.fileCount(w));
        r.put("process_nb", state.processCount(w));
        r.put("public_calib_nb", publicCalibrations(w).size());
        r.put("shared_user_nb", w.getUserCollection().size());
        r.put("auto_import", w.isAutoImport());
        r.put("is_public", w.isPublic());
        r.put("comments", w.getComments());
        return r;
    }

    /** Reduced files of a public workspace: the calibrations it offers to everyone. */
    private List<State.DataFile> publicCalibrations(Workspace w) {
        return state.files.values().stream().filter(f -> w.isPublic() && !f.raw() && f.workspaces().contains(w.getId()))
                .collect(Collectors.toList());
    }

    private SphereServer.Parts detail(User u, Object entity) {
        boolean isWorkspace = entity instanceof Workspace;
        if (isWorkspace ? !state.sees(u, (Workspace) entity) : !state.sees(u, (WorkspaceGroup) entity)) {
            throw new State.Fail(403, "fr.torsator.ipag.sphere.server.AccessRightsException: workspace not shared with you.");
        }
        Map<String, Object> info;
        Collection<User> shared;
        Set<Integer> ids = new HashSet<>();
        if (isWorkspace) {
            Workspace w = (Workspace) entity;
            info = row(u, w);
            info.put("calibration_range", range(publicCalibrations(w)));
            shared = w.getUserCollection();
            ids.add(w.getId());
        } else {
            WorkspaceGroup g = (WorkspaceGroup) entity;
            Set<Workspace> in = new HashSet<>();
            WorkspaceGroups.getRecursiveWorkspaces(g, in);
            info = new LinkedHashMap<>();
            info.put("id", g.getId());
            info.put("name", g.getName());
            info.put("comments", g.getComments());
            info.put("creation_date", date(g.getCreationDate()));
            info.put("user_login", g.getAuthorId().getLogin());
            info.put("user_display", g.getAuthorId().getDisplay());
            info.put("user_email", g.getAuthorId().getEmail());
            info.put("file_nb", in.stream().mapToLong(state::fileCount).sum());
            info.put("process_nb", in.stream().mapToLong(state::processCount).sum());
            info.put("auto_import", g.getAutoImport());
            info.put("is_public", g.getIsPublic());
            shared = g.getUserCollection();
            in.forEach(w -> ids.add(w.getId()));
        }
        SimpleBean infoBean = UserHandler.bean(info);
        infoBean.setString("info");
        SimpleBean users = new SimpleBean();
        users.setString("shared_user");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User s : shared) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", s.getId());
            r.put("user_label", s.getLabel());
            r.put("role", s.getRole());
            r.put("restricted", s.getRestricted());
            r.put("group", state.roleGroups.entrySet().stream().filter(e -> e.getValue().contains(s.getRole())).findFirst().get().getKey());
            r.put("last_login_date", date(s.getLastLoginDate()));
            r.put("deleted_icon", s.getDeleted());
            r.put("process_nb", state.processes.values().stream()
                    .filter(p -> p.userId() == s.getId() && p.workspaces().stream().anyMatch(ids::contains)).count());
            rows.add(r);
        }
        users.setMapListObject(rows);
        return new SphereServer.Parts(infoBean, users);
    }

    private static String range(List<State.DataFile> files) {
        return files.isEmpty() ? "" : date(files.stream().map(State.DataFile::date).min(Date::compareTo).get()).substring(0, 10) + ", "
                + date(files.stream().map(State.DataFile::date).max(Date::compareTo).get()).substring(0, 10);
    }

    private SphereServer.Parts calibration(User u, Workspace w) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("public_calib_nb", publicCalibrations(w).size());
        m.put("calibration_range", range(publicCalibrations(w)));
        return new SphereServer.Parts(UserHandler.bean(m));
    }

    /** A group id of the tree: the virtual ones (1 default, -1 ungrouped, 0 root) stand for no group. */
    private WorkspaceGroup realGroup(String id) {
        return id == null || Integer.parseInt(id.trim()) <= 1 ? null : state.group(id);
    }

    private Workspace insertWorkspace(User u, Map<String, String> in) {
        state.check(u, "workspace", "insert");
        WorkspaceGroup g = realGroup(in.get("group"));
        if (g != null) {
            state.checkOwner(u, g, "update");
        }
        return state.addWorkspace(null, in.get("name"), in.get("comments"), u, g, false);
    }

    private WorkspaceGroup insertGroup(User u, Map<String, String> in) {
        state.check(u, "workspace", "insert");
        WorkspaceGroup parent = realGroup(in.get("group"));
        if (parent != null) {
            state.checkOwner(u, parent, "update");
        }
        return state.addGroup(in.get("name"), in.get("comments"), u, parent);
    }

    private Set<User> users(Collection<User> in) {
        return in == null ? new HashSet<>() : in.stream().map(x -> state.user(x.getId())).collect(Collectors.toSet());
    }

    /** Copies what the client may change onto the stored groups: name, comments, flags, parent, workspaces and shares. */
    private WorkspaceGroups modifyGroups(User u, WorkspaceGroups in) {
        List<WorkspaceGroup> out = new ArrayList<>();
        for (WorkspaceGroup g : in.getWorkspaceGroups()) {
            if (g.getId() <= WorkspaceGroup.DEFAULT_WORKGROUP_ID) {
                continue;
            }
            WorkspaceGroup stored = state.group(g.getId().toString());
            state.checkOwner(u, stored, "update");
            if (g.getIsPublic() != stored.getIsPublic()) {
                state.check(u, "workspacePublic", "updateAll");
            }
            stored.setName(g.getName());
            stored.setComments(g.getComments());
            stored.setIsPublic(g.getIsPublic());
            stored.setAutoImport(g.getAutoImport());
            WorkspaceGroup parent = g.getParentId() == null ? null : realGroup(g.getParentId().getId().toString());
            for (WorkspaceGroup p = parent; p != null; p = p.getParentId()) {
                if (Objects.equals(p, stored)) {
                    throw new State.Fail(400, "a group cannot be moved into itself");
                }
            }
            stored.setParentId(parent);
            Set<Workspace> ws = g.getWorkspaceCollection() == null ? Set.of()
                    : g.getWorkspaceCollection().stream().map(w -> state.workspace(w.getId().toString())).collect(Collectors.toSet());
            for (Workspace w : new ArrayList<>(stored.getWorkspaceCollection())) {
                if (!ws.contains(w)) {
                    state.unlink(stored, w);
                }
            }
            ws.forEach(w -> state.link(stored, w));
            stored.setUserCollection(users(g.getUserCollection()));
            out.add(stored);
        }
        return new WorkspaceGroups(out);
    }

    /**
     * Copies what the client sent onto the stored workspace: name, comments, flags, shares and recipes; a field absent from
     * the request (the detail panel's workspace holds no comments nor recipes) stays as stored. The shares are always
     * taken, as an empty list is sent as none.
     */
    private Workspace modifyWorkspace(User u, Workspace w) {
        Workspace stored = state.workspace(String.valueOf(w.getId()));
        state.checkOwner(u, stored, "update");
        if (w.getIsPublic() != null && w.isPublic() != stored.isPublic()) {
            state.check(u, "workspacePublic", "updateAll");
        }
        stored.setName(w.getName() == null ? stored.getName() : w.getName());
        stored.setComments(w.getComments() == null ? stored.getComments() : w.getComments());
        stored.setIsPublic(w.getIsPublic() == null ? stored.getIsPublic() : w.getIsPublic());
        stored.setAutoImport(w.getAutoImport() == null ? stored.getAutoImport() : w.getAutoImport());
        stored.setUserCollection(users(w.getUserCollection()));
        List<Recipe> rs = new ArrayList<>();
        for (Recipe r : w.getRecipeCollection()) {
            rs.add(state.recipe(r.getId()));
        }
        if (!rs.isEmpty()) {
            state.setRecipes(stored, rs);
        }
        return stored;
    }

    private SimpleBean deleteWorkspace(User u, Workspace w) {
        state.checkOwner(u, w, "delete");
        Set<String> modified = new LinkedHashSet<>();
        w.getWorkspaceGroupCollection().forEach(g -> modified.add(g.getId().toString()));
        modified.add("1");
        state.removeWorkspace(w);
        SimpleBean out = new SimpleBean();
        out.setList(new ArrayList<>(modified));
        out.setString(w.getId().toString());
        return out;
    }

    /** Removes a group; its sub-groups move up to its parent, its workspaces stay. */
    private SimpleBean deleteGroup(User u, WorkspaceGroup g) {
        state.checkOwner(u, g, "delete");
        for (WorkspaceGroup child : state.groups.values()) {
            if (Objects.equals(g, child.getParentId())) {
                child.setParentId(g.getParentId());
            }
        }
        for (Workspace w : new ArrayList<>(g.getWorkspaceCollection())) {
            state.unlink(g, w);
        }
        state.groups.remove(g.getId());
        SimpleBean out = new SimpleBean();
        out.setList(g.getId().toString(), g.getParentId() == null ? "1" : g.getParentId().getId().toString());
        return out;
    }

    /** Takes files, processes (all when no key is given) or a shared user out of a workspace. */
    private SimpleBean deleteData(User u, Workspace w, Map<String, String> what) {
        state.checkOwner(u, w, "delete");
        Integer file = what.containsKey("file") ? Integer.valueOf(what.get("file")) : null;
        Integer process = what.containsKey("process") ? Integer.valueOf(what.get("process")) : null;
        boolean all = !what.containsKey("file") && !what.containsKey("process") && !what.containsKey("shared_user");
        state.files.values().stream().filter(f -> all || Integer.valueOf(f.id()).equals(file)).forEach(f -> f.workspaces().remove(w.getId()));
        state.processes.values().stream().filter(p -> all || Integer.valueOf(p.id()).equals(process))
                .forEach(p -> p.workspaces().remove(w.getId()));
        if (what.containsKey("shared_user")) {
            w.getUserCollection().remove(state.user(Integer.parseInt(what.get("shared_user"))));
        }
        return new SimpleBean();
    }

    /** Moves the files, processes, recipes and shares of a workspace into another, then removes it. */
    private SimpleBean merge(User u, Workspace from, Workspace to) {
        if (Objects.equals(from, to)) {
            throw new State.Fail(400, "cannot merge a workspace into itself");
        }
        state.checkOwner(u, from, "delete");
        state.checkOwner(u, to, "update");
        state.files.values().stream().filter(f -> f.workspaces().contains(from.getId())).forEach(f -> f.workspaces().add(to.getId()));
        state.processes.values().stream().filter(p -> p.workspaces().contains(from.getId())).forEach(p -> p.workspaces().add(to.getId()));
        to.getUserCollection().addAll(from.getUserCollection());
        Set<Recipe> rs = new HashSet<>(to.getRecipeCollection());
        rs.addAll(from.getRecipeCollection());
        state.setRecipes(to, rs);
        state.removeWorkspace(from);
        SimpleBean out = new SimpleBean();
        out.setString(to.getId().toString());
        return out;
    }
}
