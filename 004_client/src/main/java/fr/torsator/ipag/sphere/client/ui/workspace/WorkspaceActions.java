/*
 * Holds the command strings used as action names, key-binding names and event commands in the
 * workspace tree. They are compared as plain strings, so the exact text is the contract, including
 * case and trailing dots. Some actions write equal literals instead of these constants, so
 * changing a constant here does not change those literals.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

/**
 * Defines the action commands common to Workspace tree actions
 */
public interface WorkspaceActions {

    public static final String BROWSE_DATA_ACTION_COMMAND = "Browse Data";

    public static final String BROWSE_PROCESSES_ACTION_COMMAND = "Browse Processes";

    public static final String GIT_COMMIT_ACTION_COMMAND = "Commit";

    public static final String COPY_ACTION_COMMAND = "Copy";

    public static final String CUT_ACTION_COMMAND = "Cut";

    public static final String DECORATE_ACTION_COMMAND = "Decorate";

    public static final String DELETE_ACTION_COMMAND = "Delete";

    public static final String EDIT_RECIPE_ACTION_COMMAND = "Edit Recipe";

    public static final String FILTER_ACTION_COMMAND = "Filter";

    /**
     * Starts in lower case, unlike the others; string comparison is case-sensitive.
     */
    public static final String MERGE_TO_DATABASE_ACTION_COMMAND = "merge to database";

    public static final String MERGE_WORKSPACE_GROUPS_ACTION_COMMAND = "Merge";

    public static final String NEW_RECIPE_ACTION_COMMAND = "New Recipe";

    public static final String NEW_WORKSPACE_ACTION_COMMAND = "New Workspace";

    public static final String NEW_WORKSPACE_GROUP_ACTION_COMMAND = "New Workspace Group";

    public static final String PASTE_ACTION_COMMAND = "Paste";

    public static final String REFRESH_ACTION_COMMAND = "Refresh";

    public static final String RELOAD_ACTION_COMMAND = "Reload";

    public static final String REMOVE_FROM_GROUP_ACTION_COMMAND = "Remove from group";

    public static final String REMOVE_FROM_WORKSPACE_ACTION_COMMAND = "Remove from workspace";

    public static final String RENAME_ACTION_COMMAND = "Rename...";

    public static final String RUN_RECIPE_ACTION_COMMAND = "Launch Recipe";

    public static final String RUN_WORKFLOW_ACTION_COMMAND = "Launch Worfklow";

    public static final String SAVE_ACTION_COMMAND = "Save";

    /**
     * Equals a literal label that ToggleAutoImportAction.setEnabled writes; nothing links the two,
     * so they must be edited together.
     */
    public static final String SET_AUTO_IMPORT_ACTION_COMMAND = "Set auto import";

    public static final String SET_MAIN_ACTION_COMMAND = "Set as active workspace";

    public static final String SET_MODEL_ACTION_COMMAND = "Set as active model";

    /**
     * Equals the literal label that TogglePublicAction.setEnabled sets for a private node.
     */
    public static final String SET_PUBLIC_ACTION_COMMAND = "Set public";

    public static final String SHARE_ACTION_COMMAND = "Share";

    public static final String SORT_ACTION_COMMAND = "Sort";

    /**
     * Has two indexed placeholders in java.text.MessageFormat syntax, so a formatted command
     * differs from the plain SORT_ACTION_COMMAND.
     */
    public static final String SORT_ACTION_COMMAND_PATTERN = "Sort {0} {1}";

    public static final String STOP_FILTER_ACTION_COMMAND = "Stop filter";

    /**
     * ViewAsAction's switch compares against this constant while its NAME is set from the literal
     * "Stop View as". A command-less F4 press reaches the stop branch only while the two stay
     * equal.
     */
    public static final String STOP_VIEW_AS_ACTION_COMMAND = "Stop View as";

    /**
     * Same text as the literal that ToggleAutoImportAction uses as its registry key and
     * key-binding name.
     */
    public static final String TOGGLE_AUTO_IMPORT_ACTION_COMMAND = "Toggle auto import";

    /**
     * Same text as the literal that TogglePublicAction registers and binds.
     */
    public static final String TOGGLE_PUBLIC_ACTION_COMMAND = "Toggle public";

    public static final String UPDATE_COMMENTS_ACTION_COMMAND = "Update comments";

    public static final String UPDATE_IMPORT_ACTION_COMMAND = "Update workspace import";

    public static final String UPDATE_PUBLIC_ACTION_COMMAND = "Update workspace public";

    /**
     * Must stay equal to the literal label set for an already auto-imported node.
     */
    public static final String UNSET_AUTO_IMPORT_ACTION_COMMAND = "Unset auto import";

    public static final String UNSET_MAIN_ACTION_COMMAND = "Clear active workspace";

    public static final String UNSET_PUBLIC_ACTION_COMMAND = "Unset public";

    /**
     * Also equal to the literal ViewAsAction uses as its initial NAME, registry key and first F4
     * binding.
     */
    public static final String VIEW_AS_ACTION_COMMAND = "View as...";

}
