/*
 * Picks a tree node icon from the text of the cell being rendered, on top of the standard Swing
 * tree renderer. getIcon tests that text against a fixed chain of rules and the first match wins:
 * caller icons in the customization map, then fixed words, prefixes and patterns, then the
 * instrument and status lists; unmatched text keeps the default icon.
 */
package fr.torsator.ipag.sphere.client.util;

import fr.torsator.ipag.sphere.client.SphereApp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeCellRenderer;

public class SphereTreeCellRenderer extends DefaultTreeCellRenderer {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Node text to Icon overrides, plus a workspace_name key whose value is the text given the
	 * workspace icon; it must not be null when getIcon runs.
	 */
	public Map<String, Object> customization = new HashMap<String, Object>();
	
	private static List<String> instruments = Arrays.asList("IRDIS", "IRD", "IFS", "ZIMPOL", "ZPL", "SPHERE", "SPH", "GPI");
	private static List<String> status = Arrays.asList("error", "failed", "exists", "true", "false",
			"finished", "finishing", "placeholder", "prepared", "submitted", "started", "waiting_parent", "waiting_validation"); 
	private static List<String> validationStatus = 
			Arrays.asList("calibration_rejected", "error", "no_need", "rejected", "reprocessed", "to_reprocess", "to_validate", "validated", "waiting_producer_validation", "temporary");
	
	public SphereTreeCellRenderer() {
		
	}
	
	/**
	 * Keeps the caller's map itself, so addCustomizer writes into it.
	 */
	public SphereTreeCellRenderer(Map<String, Object> customization) {
		this.customization = customization;
		
	}
	
	@Override
	public Icon getIcon() {
		Icon icon = super.getIcon();
		String origText = super.getText();
		if (origText != null) {
			if (customization.get(origText) != null && customization.get(origText) instanceof Icon) {
				icon = (Icon) customization.get(origText);
			} else if (origText.equals(customization.get("workspace_name"))) {
				icon = SphereApp.getIcon("package_green");
			} else if (origText.equals("[All data]") || origText.equals("[All process]")) {
				icon = SphereApp.getIcon("folder");
			} else if (origText.toLowerCase().equals("calibration")) {
				icon = SphereApp.getIcon("calibration");
			} else if (origText.toLowerCase().equals("observation") || origText.toLowerCase().equals("science")) {
				icon = SphereApp.getIcon("observation");
			} else if (origText.toLowerCase().equals("raw")) {
				icon = SphereApp.getIcon("raw"); 
			} else if (origText.toLowerCase().equals("reduced")) {
				icon = SphereApp.getIcon("reduced");
			} else if (origText.contains("@")) {
				icon = SphereApp.getIcon("user");
			} else if (origText.equals("[no user]")) {
				icon = SphereApp.getIcon("folder_user");
			} else if (origText.startsWith("process_") || origText.startsWith("batch_") || origText.startsWith("auto_")) {
				icon = SphereApp.getIcon("cog");
			} else if (origText.matches("^\\d+\\.?\\d*s$")) {
				icon = SphereApp.getIcon("camera");
			} else if (origText.matches("^\\d{4}-\\d{2}$") || origText.matches("^\\d{4}-\\d{2}-\\d{2}$")) {
				icon = SphereApp.getIcon("calendar_month");
			} else if (origText.matches("^\\d+\\.[\\d\\.\\-]*$")) {
				icon = SphereApp.getIcon("information");
			} else if (origText.matches("^sph_(ird|ifs|zpl)_.*$")) {
				icon = SphereApp.getIcon("cog_go");
			} else if (origText.matches("^\\d+ - ([a-z]+_)?(ird|ifs|zpl)_.*$")) {
				icon = SphereApp.getIcon("cog_go");
			} else if (origText.matches("^([a-z]+_)?(ird|ifs|zpl).*$")) {
				icon = SphereApp.getIcon("cog");
			} else if (origText.matches("^dc_.*$")) {
				icon = SphereApp.getIcon("cog");
			} else if (instruments.contains(origText)) {
				icon = SphereApp.getIcon("camera");
			} else if (status.contains(origText)) {
				icon = SphereApp.getIcon(origText);
			} else if (validationStatus.contains(origText)) {
				if (origText.equals("no_need")) {
					icon = SphereApp.getIcon("folder");
				} else {
					icon = SphereApp.getIcon("validation/" + origText);
				}
			}
		}
		return icon;
	}
	
	@Override
	public String getText() {
		return super.getText();
	}
	
	public Map<String, Object> getCustomization() {
		return customization;
	}

	public void setCustomization(Map<String, Object> customization) {
		this.customization = customization;
	}

	public SphereTreeCellRenderer addCustomizer(String key, Object value) {
		customization.put(key, value);
		return this;
	}
	
	public SphereTreeCellRenderer setDefaultLeafIcon(Icon icon) {
		setLeafIcon(icon);
		return this;
	}
	
	/**
	 * A null open icon falls back to the closed one.
	 */
	public SphereTreeCellRenderer setDefaultDirIcon(Icon icon, Icon openIcon) {
		setClosedIcon(icon);
		setOpenIcon(openIcon != null ? openIcon : icon);
		return this;
	}

}
