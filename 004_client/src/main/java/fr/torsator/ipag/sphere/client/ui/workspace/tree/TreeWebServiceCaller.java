/*
 * A background worker that shows a wait cursor on a group of components while it runs.
 * doInBackground sets the wait cursor on each component and then delegates to the superclass.
 * doAfter resets each cursor to null. Null entries are logged and skipped in both loops.
 * setComponents can swap the group before the worker starts.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.client.ui.workspace.CursorModifiable;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;

import java.awt.Cursor;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TreeWebServiceCaller<S, R> extends SphereWorker<S, R> {
    private static final Logger LOG = LoggerFactory.getLogger(TreeWebServiceCaller.class);
    protected Collection<? extends CursorModifiable> components;

    public TreeWebServiceCaller() {
        // With no components, the cursor loops in doInBackground and doAfter do nothing.
        this(Collections.EMPTY_LIST);
    }

    public TreeWebServiceCaller(Collection<? extends CursorModifiable> components) {
        setComponents(components);
    }

    public TreeWebServiceCaller(CursorModifiable... components) {
        this(Arrays.asList(components));
    }

    public void setComponents(Collection<? extends CursorModifiable> components) {
        this.components = components;
    }

    public final <C extends CursorModifiable> void setComponents(C... components) {
        setComponents(Arrays.asList(components));
    }
    
    @Override
    public S doInBackground() {
        for (CursorModifiable component : components) {
            if(component == null){
                LOG.debug("unexpected null component");
                continue;
            }
            // Cursors are set before the superclass work starts, so they show for its whole
            // duration.
            component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }        
        return super.doInBackground();
    }
    
    protected void doAfter() {
        for (CursorModifiable component : components) {
            if(component == null){
                LOG.debug("unexpected null component");
                continue;
            }
            // Clearing to null undoes the wait cursor set in doInBackground, so doAfter has to run
            // for the normal cursor to come back.
            component.setCursor(null);
        }        
    }
    
}
