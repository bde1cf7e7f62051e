/*
 * Animates the icon of the tab holding a given component by cycling through a list of icons until
 * the background thread is interrupted, then sets a fixed final icon. Each change is posted to the
 * event thread and looks the tab up again, so a component no longer in the tabbed pane is left
 * alone.
 */
package fr.torsator.ipag.sphere.client.worker;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.util.ParamRunnable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.logging.Log;

/**
 * An swing worker that changes a tab icon dynamically.
 * If a list of icons is set, it will set the icons sequentially.
 */
public class IconWorker extends SwingWorker<Void, Void> {
	
	protected static Log log = SphereLogger.getInstance().getLogDev();

	protected Component component = null;
	protected Icon icon = null;
	protected List<Icon> icons = null;
	/**
	 * Delay between icon changes, in milliseconds, passed straight to Thread.sleep.
	 */
	protected Integer speed = 1000;
	
	public IconWorker(Component component, Icon icon, List<Icon> icons) {
		this.component = component;
		this.icon = icon;
		this.icons = icons;
	}
	
	public IconWorker(Component component, Icon icon) {
		this.component = component;
		this.icon = icon;
		this.icons = new ArrayList<Icon>();
		this.icons.add(SphereApp.getIcon("server_database_null"));
		this.icons.add(SphereApp.getIcon("server_database_go"));
		this.icons.add(SphereApp.getIcon("server_database"));
	}

	/**
	 * With this constructor both icon and icons stay null, so the worker ends at once and done()
	 * changes nothing unless the setters are called first.
	 */
	public IconWorker(Component component) {
		this.component = component;
	}

	@Override
	public Void doInBackground() {

		// Without a list there is no animation, and done() applies the fixed icon straight away.
		if (null == icons) {
			return null;
		}
		
		int state = 0;
		List<Runnable> runnables = new ArrayList<>();
		for (Icon icon : icons) {
			runnables.add( new ParamRunnable<Icon>(icon) {
				public void run() {
					int tabIdx = SphereApp.getTabbedPane().indexOfComponent(IconWorker.this.component);
					if (tabIdx != -1) {
						SphereApp.getTabbedPane().setIconAt(tabIdx, getParam());
					}
				};
			});
		}
		
		// The loop has no exit of its own; it ends only when the sleep is interrupted, for example
		// by cancel(true).
		while (true) {
			// The inner loop shows the icon at index state modulo the list size: with three icons,
			// states 0, 1, 2, 3 show icons 0, 1, 2, 0. An empty list shows nothing and only
			// sleeps.
			for (int i=0; i < runnables.size(); i++) {
				if (state % runnables.size() == i) {
					SwingUtilities.invokeLater(runnables.get(i));
					state++;
					break;
				}
			}
			
			try {
				Thread.sleep(speed);
			} catch (InterruptedException e) {
				// interrupted, displays icon once
				return null;
			}
		}
	}
	
	@Override
	public void done() {
		// fixed "final" icon
		if (null != icon) {
			int tabIdx = SphereApp.getTabbedPane().indexOfComponent(component);
			if (tabIdx != -1) {
				SphereApp.getTabbedPane().setIconAt(tabIdx, icon);
			}
		}
	}

	public Component getComponent() {
		return component;
	}

	public void setComponent(Component component) {
		this.component = component;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public List<Icon> getIcons() {
		return icons;
	}

	public void setIcons(List<Icon> icons) {
		this.icons = icons;
	}

	public Integer getSpeed() {
		return speed;
	}

	public void setSpeed(Integer speed) {
		this.speed = speed;
	}
	
}
