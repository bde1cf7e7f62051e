/*
 * Defines the admin action for the star attribute cache maintenance endpoint and builds its
 * parameter form. Each ActionParam constant describes one form field and when it is enabled. The
 * chosen action must be run or resume. The chosen goal must cover the field's goal. If the field
 * depends on checkboxes, at least one of them must be ticked. initComponents lays the fields out
 * in three groups: shared, prepare (Goal.build) and run (Goal.update). Each field's Swing
 * component is created on its first getComponent call, which also wires its listeners.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.util.TaskPaneFactory;

import java.awt.Component;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

class UpdateStarAttributeCacheAction extends AdminPanel.AdminAction {

    private TaskPaneFactory parametersFactory;

    protected UpdateStarAttributeCacheAction() {
        // The no-argument getAdminActionParams selects every goal, so the superclass receives all
        // parameters in enum declaration order.
        super("Update star attribute cache", "/maintenance/update_star_attribute_cache", "Update the star columns in the attribute_cache table by collecting data from the db tables. If file_id is empty, updates ALL files.", null, ActionParam.getAdminActionParams());

    }

    /**
     * Return the TaskPaneFactory initialized with containers and components
     * 
     * @param currentParams admin action parameters on initialisation
     * @return TaskPaneFactory to init UI
     */
    @Override
    protected TaskPaneFactory initComponents(Map<String, Component> currentParams) {

        // The factory is built once and cached. Later calls return it without writing to
        // currentParams again, so only the first call fills that map.
        if (parametersFactory == null) {

            // create the main task pane factory
            parametersFactory = new TaskPaneFactory();
            parametersFactory
                    .title("Parameters")
                    .icon(SphereApp.getIcon("folder_wrench"))
                    .collapsed(false)
                    .labelWidth(AdminPanel.WIDTH_LABEL_INPUT_OPTION)
                    .skipEmpty();

            //
            // Process all action params
            //

            final List<AdminPanel.AdminActionParam> allActionParams = ActionParam.getAdminActionParams(Goal.all);

            // The Goal.all group holds only the action and goal combos. Each component is
            // registered in currentParams under the parameter name before it is placed in the
            // pane.
            for (AdminPanel.AdminActionParam allActionParam : allActionParams) {
                Component actionParamComponent = initComponent(allActionParam);

                currentParams.put(allActionParam.name, actionParamComponent);

                // Parameters of type "hidden" are added without a label.
                if ("hidden".equals(allActionParam.type)) {
                    parametersFactory.add(null, actionParamComponent);
                } else {
                    parametersFactory.add(allActionParam.name, actionParamComponent);
                }
            }

            // set prepare additional params
            final List<AdminPanel.AdminActionParam> buildActionParams = ActionParam.getAdminActionParams(Goal.build);

            parametersFactory.addSeparator();
            parametersFactory.addSeparator("prepare");

            // Goal.build selects build_ids through update_star in declaration order, so
            // update_star appears under the prepare separator despite its name.
            for (AdminPanel.AdminActionParam buildActionParam : buildActionParams) {
                Component actionParamComponent = initComponent(buildActionParam);

                currentParams.put(buildActionParam.name, actionParamComponent);

                if ("hidden".equals(buildActionParam.type)) {
                    parametersFactory.add(null, actionParamComponent);
                } else {
                    parametersFactory.add(buildActionParam.name, actionParamComponent);
                }
            }

            // set run additional params
            final List<AdminPanel.AdminActionParam> updateActionParams = ActionParam.getAdminActionParams(Goal.update);

            parametersFactory.addSeparator();
            parametersFactory.addSeparator("run");

            // Goal.update selects append and every update_* field except update_star.
            for (AdminPanel.AdminActionParam updateActionParam : updateActionParams) {
                Component actionParamComponent = initComponent(updateActionParam);

                currentParams.put(updateActionParam.name, actionParamComponent);

                if ("hidden".equals(updateActionParam.type)) {
                    parametersFactory.add(null, actionParamComponent);
                } else {
                    parametersFactory.add(updateActionParam.name, actionParamComponent);
                }
            }

        }

        return parametersFactory;
    }

    @Override
    protected Component initComponent(AdminPanel.AdminActionParam adminActionParam) {
        return ActionParam.getComponent(adminActionParam);
    }

    /**
     * The display text, not the constant name, is what the goal combo lists and what doEnableGoal
     * compares against, so changing a display string changes both together.
     */
    private enum Goal {
        build("prepare the maintenance (dryRun)"),
        update("run the maintenance"),
        all("prepare + run maintenance");

        final private String display;

        private Goal(String display) {
            this.display = display;
        }

        @Override
        public String toString() {
            return display;
        }

    }

    /**
     * Action has no toString override, so its combo lists the constant names such as run and
     * resume, and doEnableAction matches on those names.
     */
    private enum Action {
        run("run the maintenance from scratch if a maintenance is not running. Otherwise display the running maintenance status."),
        resume("resume the maintenance from last step after a stop or error if the maintenance is not running. Otherwise display the running maintenance status"),
        status("display the current (if running) or last maintenance status"),
        stop("stop the running maintenance");

        final private String comment;

        private Action(String comment) {
            this.comment = comment;
        }
    }

    private enum Level {
        ERROR, WARNING, MAJOR, MINOR, DEBUG;
    }

    private enum Simbad {
        optional("query simbad only if star not found in sphere db"),
        always("always query simbad"),
        never("never query simbad");

        final private String display;

        private Simbad(String display) {
            this.display = display;
        }

        @Override
        public String toString() {
            return display;
        }
    }

    private enum ActionParam {

        /**
         * The action combo is never disabled by this code, because its initActivation registers
         * nothing and enable is never called for it.
         */
        action(Action.run, Action.values(), Goal.all) {
            @Override
            protected void initActivation() {
                // no activation
            }
        },
        /**
         * The goal combo listens only to the action combo. doEnableGoal is forced true and it has
         * no activation params, so it is enabled exactly when the action is run or resume. Its
         * enabled state is first set when the action selection changes.
         */
        goal(Goal.build, Goal.values(), Goal.all) {
            @Override
            protected boolean doEnableGoal(Object item) {
                return true;
            }

            @Override
            protected void initActivation() {
                ((JComboBox) action.getComponent()).addItemListener(a -> goal.enableAction(a.getItem()));
            }
        },
        build_ids("string", null, "attribute cache id range id1-id2 or list of ids or empty if all", Goal.build),
        build_filter("string", null, "attribute cache sql filter", Goal.build),
        build_simbad(Simbad.optional, Simbad.values(), Goal.build),
        build_batch("int", "100", "size of the file ids batch when building the maintenance", Goal.build),
        build_use_cache("bool", "false", "use cache when building the maintenance", Goal.build),
        /**
         * Activation params name earlier constants; here the cache size field is enabled only
         * while build_use_cache is ticked. A constant cannot list one declared after it.
         */
        build_cache_size("int", "100", "maximum cache size (if cache active)", Goal.build, build_use_cache),
        build_clear_cache("bool", "false", "clear cache before starting maintenance", Goal.build, build_use_cache),
        build_reimport("bool", "false", "reimport file at each update when building the maintenance", Goal.build),
        update_star("bool", "true", "do add/update stars data inside main_star table if missing/updates available.", Goal.build),
        append("bool", "true", "check to append maintenance to previous one / uncheck to restart from scratch", Goal.update),
        update_target("bool", "false", "do update target column in attribute_cache table.", Goal.update),
        update_keyword("bool", "false", "update TARGET_ID keywords in file_extension_keyword table.", Goal.update),
        update_harmonize("bool", "false", "harmonize target columns by obs_id", Goal.update, update_target),
        /**
         * With several activation params, one ticked box is enough: this field is enabled when
         * update_target or update_keyword is checked.
         */
        update_target_batch("int", "2", "size of the batch used for attribute cache target updates (1~4sec lock) and keyword updates (10~5sec lock)", Goal.update, update_target, update_keyword),
        update_level(Level.MINOR, Level.values(), Goal.update, update_keyword),
        update_ac("bool", "false", "do update spectral data columns (SpT, flux...) in attribute_cache table.", Goal.update),
        update_force_by_headers("bool", "false", "force spectral data (SpT, flux...) from special headers when specified in related files.", Goal.update, update_ac);

        final private AdminPanel.AdminActionParam actionParam;
        final private Goal activationGoal;
        final private Set<ActionParam> activationParams;
        private JComponent component;

        private ActionParam(Object defaultValue, Object[] values, Goal goal) {
            this(defaultValue, values, goal, Collections.EMPTY_SET);
        }

        private ActionParam(Object defaultValue, Object[] values, Goal goal, ActionParam... activationParams) {
            // Set.of rejects duplicates with IllegalArgumentException, so a constant must not list
            // the same activation param twice.
            this(defaultValue, values, goal, Set.of(activationParams));
        }

        private ActionParam(Object defaultValue, Object[] values, Goal goal, Set<ActionParam> activationParams) {

            // Combo fields store the default and the comma-joined toString of every value as
            // content. For Level this gives "ERROR,WARNING,MAJOR,MINOR,DEBUG" with the default
            // "MINOR".
            this.actionParam = initActionParam("combo", defaultValue.toString(), String.join(",", List.of(values).
                    stream().
                    map(o -> o.toString()).collect(Collectors.toList())));

            this.activationGoal = goal;
            this.activationParams = activationParams;
        }

        private ActionParam(String type, String defaultValue, String content, Goal goal) {
            this(type, defaultValue, content, goal, Collections.EMPTY_SET);
        }

        private ActionParam(String type, String defaultValue, String content, Goal goal, ActionParam... activationParams) {
            this(type, defaultValue, content, goal, Set.of(activationParams));
        }

        private ActionParam(String type, String defaultValue, String content, Goal goal, Set<ActionParam> activationParams) {
            this.actionParam = initActionParam(type, defaultValue, content);
            this.activationGoal = goal;
            this.activationParams = activationParams;
        }

        private AdminPanel.AdminActionParam initActionParam(String type, String defaultValue, String content) {
            // The parameter name is the enum constant name, which lets getComponent map a
            // parameter back to its constant through valueOf.
            return new AdminPanel.AdminActionParam(type, name(), defaultValue, content);
        }

        private static List<AdminPanel.AdminActionParam> getAdminActionParams() {
            return getAdminActionParams(Goal.values());
        }

        private static List<AdminPanel.AdminActionParam> getAdminActionParams(Goal... goals) {

            // Filtering keeps declaration order and matches goals exactly, so Goal.all selects
            // only the constants declared with Goal.all, not every constant.
            return List.of(values())
                    .stream()
                    .filter(ap -> Set.of(goals).contains(ap.activationGoal))
                    .map(ap -> ap.actionParam)
                    .collect(Collectors.toList());
        }

        protected static JComponent getComponent(AdminPanel.AdminActionParam param) {
            return getComponent(param.name);
        }

        private static JComponent getComponent(String name) {
            final ActionParam param = ActionParam.valueOf(name);
            return param.getComponent();
        }

        /**
         * The action and goal combos each re-evaluate this field with the item they report, and
         * each activation checkbox re-evaluates it from both current selections. Fetching these
         * components creates them if needed. The final enableParam call sets the initial enabled
         * state.
         */
        protected void initActivation() {
            ((JComboBox) action.getComponent()).addItemListener(a -> enableAction(a.getItem()));

            ((JComboBox) goal.getComponent()).addItemListener(a -> enableGoal(a.getItem()));

            // Each activation param's component is cast to AbstractButton, so only button-like
            // fields can serve as activation params.
            for (ActionParam activationParam : activationParams) {
                ((AbstractButton) activationParam.getComponent()).addActionListener(a -> enableParam());
            }

            enableParam();
        }

        private void enableParam() {
            enable(((JComboBox) action.getComponent()).getSelectedItem(),
                    ((JComboBox) goal.getComponent()).getSelectedItem());
        }

        /**
         * The item listener ignores the event type, so it runs for the deselected item as well as
         * the selected one. Only the goal is read from its combo.
         */
        private void enableAction(Object item) {
            enable(item,
                    ((JComboBox) goal.getComponent()).getSelectedItem());
        }

        private boolean doEnableParam() {
            // Starts true only when there are no activation params; otherwise any selected button
            // makes it true. For example, update_level yields false while update_keyword is
            // unchecked.
            boolean activated = activationParams.isEmpty();

            for (ActionParam activationParam : activationParams) {
                activated |= ((AbstractButton) activationParam.getComponent()).isSelected();
            }

            return activated;
        }

        private boolean doEnableAction(Object item) {
            // Only run and resume pass, so choosing status or stop disables every evaluated field
            // and leaves just the action combo usable.
            return item.equals(Action.resume.toString()) || item.equals(Action.run.toString());
        }

        protected void enableGoal(Object item) {
            enable(((JComboBox) action.getComponent()).getSelectedItem(),
                    item);
        }

        protected boolean doEnableGoal(Object item) {
            // With goal "run the maintenance", a Goal.update field matches its own display and is
            // enabled, a Goal.build field is not, and a Goal.all field always passes. "prepare +
            // run maintenance" passes every field.
            return activationGoal == Goal.all || item.equals(Goal.all.toString()) || item.equals(activationGoal.toString());
        }

        private void enable(Object actionItem,
                Object goalItem) {

            // All three conditions must hold. For example, update_harmonize is enabled with action
            // run, goal "run the maintenance" and update_target ticked, and it becomes disabled
            // once the action is status.
            component.setEnabled(doEnableAction(actionItem) && doEnableGoal(goalItem) && doEnableParam());
        }

        protected JComponent getComponent() {
            if (component == null) {
                // The component is stored before initActivation runs, so a re-entrant getComponent
                // on this constant during wiring returns it instead of creating and wiring a
                // second one.
                component = (JComponent) actionParam.getActionParamComponent();

                initActivation();
            }
            return component;

        }
    }

}
