package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.ListUtils;

@SuppressWarnings("serial")
public class BrowseDataPanel extends SpherePanel  {

	/**
	 * select makes init preselect a tree that suits frameTypeName; browse leaves the choice alone.
	 */
	public static enum BrowseMode {
		browse, select
	}

	private TreeType currentTreeType;
	private List<TreeType> treeTypes;
	
	/**
	 * While this is non-null, init does not add the "Filesystem" tree.
	 */
	private Map<String, String> forceFilter = null;
	
	private BrowseMode browseMode = BrowseMode.browse;
	/**
	 * Matched against the patterns in init to choose the preselected tree. null keeps the science
	 * default.
	 */
	private String frameTypeName = null;
	/**
	 * null, together with a role other than data distribution, selects FILTER_FILE_NOT_ERROR; any
	 * id selects FILTER_FILE_EXISTS.
	 */
	private Long frameTypeId = null;
	/**
	 * Computed once when the instance is created, from the role at that moment. Calling equals on
	 * the enum constant gives false when no role is set, so the later unboxing never sees null.
	 */
	private Boolean isDataDistribution = SphereAccessRights.UserRole.data_distribution.equals(SphereAccessRights.getInstance().getUserRole());

	/**
	 * toString returns only the label, so the label is what shows wherever a TreeType is rendered
	 * as text. Labels are also used as lookup keys when a tree is preselected.
	 */
	private static class TreeType {
		public String label;
		/**
		 * Grouping levels, outermost first. In the shown trees the leaf level is FILE_NUMBER,
		 * except in the "FS" tree.
		 */
		public List<String> treeType;
		/**
		 * Filter names applied on top of the grouping. The shown trees start with either an empty
		 * list or FILTER_PIPELINE_CURRENT_VERSION.
		 */
		public List<String> treeFilters;
		
		@Override
		public String toString() {
			return label;
		}
	}
	
	/**
	 * Rebuilds the whole list of trees. List order is the order the trees are listed in, and it
	 * decides which one the label lookup finds first. The workspace prefix and the file filters
	 * are applied after every tree has been added, so each tree added above gets them.
	 */
	private void init() {
		
		treeTypes = new LinkedList<TreeType>();
		
		TreeType treeType;

		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / Data type";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"DATA_TYPE",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Stack science (object)";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"OBJECT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"INSTRUMENT_FILTER",
				"EXP_TIME",
				"NEUTRAL_DENSITY",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Stack science (target)";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"TARGET_IDENTIFIER",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"INSTRUMENT_FILTER",
				"EXP_TIME",
				"NEUTRAL_DENSITY",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
		
		treeType = new TreeType();
		treeType.label = "Stack science reduction state";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"REDUCTION_STATE",
				"OBJECT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"INSTRUMENT_FILTER",
				"EXP_TIME",
				"NEUTRAL_DENSITY",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Stack dark";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"INSTRUMENT_FILTER",
				"NEUTRAL_DENSITY",
				"EXP_TIME",
				"DPR_TYPE",
				"READOUT_MODE",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Stack flat";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"INSTRUMENT_FILTER",
				"CORONOGRAPHY",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Stack star center";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"OBJECT",
				"INSTRUMENT_FILTER",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Stack distortion";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"CORONOGRAPHY",
				"INSTRUMENT_FILTER",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Data type / Program ID";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATA_TYPE",
				"PROG_ID",
				"OBS_ID",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
		
		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / Standard / Data type";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"STANDARD",
				"DATA_TYPE",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / File date / Data type";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_YEAR_MONTH",
				"DATE",
				"DATA_TYPE",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		// The "Filesystem" tree is offered only when no forced filter is set and no workspace is
		// open. When it is added, it sits between the stack trees and the object/target trees, so
		// it shifts the position of every later entry.
		if (this.forceFilter == null) {
			
			if (SphereApp.getInstance().getWorkspaceId() == null) {
				
				treeType = new TreeType();
				treeType.label = "Filesystem";
				treeType.treeType = Arrays.asList(new String[] {
						"FS"
				});
				treeType.treeFilters = Arrays.asList(new String[] {});
				treeTypes.add(treeType);

			}
			
		}
		
		treeType = new TreeType();
		treeType.label = "Object / Instrument / Obs. night / Filter";
		treeType.treeType = Arrays.asList(new String[] {
				"OBJECT",
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"INSTRUMENT_FILTER",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Target / Instrument / Obs. night / Filter";
		treeType.treeType = Arrays.asList(new String[] {
				"TARGET_IDENTIFIER",
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"INSTRUMENT_FILTER",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / Data type / Iteration";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"DATA_TYPE",
				"ITERATION",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
				
		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / Iteration / Recipe / Raw-reduced";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"ITERATION",
				"RECIPE",
				"RAW_REDUCED",
				"FILE_NUMBER"
		});
		treeType.treeFilters = Arrays.asList(new String[] {
			"FILTER_PIPELINE_CURRENT_VERSION"
		});
		treeTypes.add(treeType);		

		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / Recipe / Iteration";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"RECIPE",
				"ITERATION",
				"FILE_NUMBER"
		});
		treeType.treeFilters = Arrays.asList(new String[] {
			"FILTER_PIPELINE_CURRENT_VERSION"
		});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / Recipe / Pipeline / Iteration";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"RECIPE",
				"PIPELINE_VERSION",
				"ITERATION",
				"FILE_NUMBER"
		});
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
				
		treeType = new TreeType();
		treeType.label = "Instrument / Obs night. / Pipeline";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"PIPELINE_VERSION",
				"FILE_NUMBER"
		});
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
		
		treeType = new TreeType();
		treeType.label = "Instrument / Frame type / Obs. night";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / Raw-reduced";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", 
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"RAW_REDUCED",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / In-out";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", 
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"IN_OUT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Workflow / Obs. night";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"WORKFLOW",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {
				"FILTER_PIPELINE_CURRENT_VERSION"
		});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Workflow / Pipeline / Obs. night";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"WORKFLOW",
				"PIPELINE_VERSION",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Obs. night";
		treeType.treeType = Arrays.asList(new String[] {
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Date obs.";
		treeType.treeType = Arrays.asList(new String[] {
				"DATE_OBS_YEAR_MONTH",
				"DATE_OBS",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
		
		treeType = new TreeType();
		treeType.label = "File date";
		treeType.treeType = Arrays.asList(new String[] {
				"DATE_YEAR_MONTH",
				"DATE",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
		
		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
		
		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / User";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"USER_EMAIL",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / User";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"USER_EMAIL",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Frame type / Obs. night";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Frame type";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT", "FRAME_TYPE",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / Object";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"OBJECT",
				"FILE_NUMBER"
		});
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Frame type / Object";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"FRAME_TYPE",
				"OBJECT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Object";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"OBJECT",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Obs. night / Target";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"DATE_OBS_NIGHT_YEAR_MONTH",
				"DATE_OBS_NIGHT",
				"TARGET_IDENTIFIER",
				"FILE_NUMBER"
		});
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Frame type / Target";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"FRAME_TYPE",
				"TARGET_IDENTIFIER",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);

		treeType = new TreeType();
		treeType.label = "Instrument / Target";
		treeType.treeType = Arrays.asList(new String[] {
				"INSTRUMENT",
				"TARGET_IDENTIFIER",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
		
		treeType = new TreeType();
		treeType.label = "Current workspace";
		treeType.treeType = Arrays.asList(new String[] {
				"CURRENT_WORKSPACE",
				"FILE_NUMBER" });
		treeType.treeFilters = Arrays.asList(new String[] {});
		treeTypes.add(treeType);
		
		// Inside a workspace, CURRENT_WORKSPACE becomes the outermost level of every tree except
		// "FS". The prefix goes first so the workspace groups everything below it.
		if (SphereApp.getInstance().getWorkspaceId() != null) {
		
			for (TreeType t : treeTypes) {
				// Comparing against a one-element list picks out only the tree whose single level
				// is "FS".
				if (!t.treeType.equals(Arrays.asList(new String[] {"FS"}))) {
					if (t.treeType != null) {
						// The result is a new list; calling add on the Arrays.asList result would
						// throw UnsupportedOperationException because that list is fixed-size.
						t.treeType = ListUtils.union(Arrays.asList(new String[] {"CURRENT_WORKSPACE"}), t.treeType);
					}
				}
			}
			
		}
		
		if (forceFilter == null) {
		}
		
		// "Honest data" filter
		for (TreeType t : treeTypes) {
			
			// Every tree except the single-level "FS" one gets exactly one file filter, appended
			// after its own filters. With no frame type id and a user whose role is not data
			// distribution it is FILTER_FILE_NOT_ERROR; otherwise it is FILTER_FILE_EXISTS. For
			// example, "Instrument / Workflow / Obs. night" in that second case ends up with
			// [FILTER_PIPELINE_CURRENT_VERSION, FILTER_FILE_EXISTS].
			if (!t.treeType.equals(Arrays.asList(new String[] {"FS"}))) {
				if (t.treeFilters != null) {
					if ((frameTypeId == null) && !isDataDistribution) {
						// ListUtils.union builds a new list, so the fixed-size list from
						// Arrays.asList is replaced rather than modified in place.
						t.treeFilters = ListUtils.union(t.treeFilters, Arrays.asList(new String[] {"FILTER_FILE_NOT_ERROR"}));
					} else {
						t.treeFilters = ListUtils.union(t.treeFilters, Arrays.asList(new String[] {"FILTER_FILE_EXISTS"}));
					}
				}
			}
		}

		// Insertion order matters, because the loop below stops at the first pattern that matches.
		// String.matches needs the whole name to match: "IRD_MASTER_DARK" and "IFS_DARK_RAW" both
		// give "Stack dark". A name matching no pattern keeps the "Stack science (object)"
		// default.
		Map<String,String> preferredTreeTypes = new LinkedHashMap<String,String>();
		preferredTreeTypes.put("(IRD|IFS)(_MASTER)?_DARK(_RAW)?", "Stack dark");
		preferredTreeTypes.put("(IRD|IFS)(_FLAT_FIELD|_MASTER_DFF).*", "Stack flat");
		preferredTreeTypes.put("IRD_STAR_CENTER_WAFFLE.*", "Stack star center");
		preferredTreeTypes.put("(IRD|IFS)_DISTORTION_MAP.*", "Stack distortion");
		preferredTreeTypes.put("(IRD_SCIENCE_DBI|IRD_SCIENCE_DPI|IFS_SCIENCE_DR).*", "Stack science (object)");

		// Tree preselected with mode set to "select"
		if (browseMode.equals(BrowseMode.select)) {
			// Default used when frameTypeName is null or matches none of the patterns.
			String treeTypeLabel = "Stack science (object)";
			if (frameTypeName != null) {
				for (Map.Entry<String, String> preferredTreeType : preferredTreeTypes.entrySet()) {
					if (frameTypeName.matches(preferredTreeType.getKey())) {
						treeTypeLabel = preferredTreeType.getValue();
						break;
					}
				}
			}
			if (treeTypeLabel != null) {
				// The first tree whose label is exactly equal wins, so a label listed twice only
				// ever selects its earlier entry. If a preferred label matches no tree,
				// currentTreeType keeps its previous value.
				for (TreeType t : treeTypes) {
					if (treeTypeLabel.equals(t.label)) {
						currentTreeType = t;
						break;
					}
				}
			}
		}
		
	}

	/**
	 * Opens on the application's current workspace; both values may be null when no workspace is
	 * open.
	 */
	public BrowseDataPanel() {
		this(SphereApp.getInstance().getWorkspaceId(), SphereApp.getInstance().getWorkspaceName());
	}

	public BrowseDataPanel(Long workspaceId, String workspaceName) {
		// All remaining ten arguments are passed as null.
		this(workspaceId, workspaceName, null, null, null, null, null, null, null, null, null, null);
	}

}
