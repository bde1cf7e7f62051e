/*
 * Stand-in for the jmcs library's SampCapabilityAction: a registered action that sends a SAMP message built by
 * composeMessage(). There is no SAMP hub here, so the message is composed and logged, and the user is told that
 * no hub is available. Written from the project's callers only.
 */
package fr.jmmc.jmcs.network.interop;

import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.jmmc.jmcs.gui.component.StatusBar;

import java.awt.event.ActionEvent;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SampCapabilityAction extends RegisteredAction {

    private static final long serialVersionUID = 1L;
    private static final Logger log = LoggerFactory.getLogger(SampCapabilityAction.class);

    private final SampCapability capability;

    public SampCapabilityAction(final String className, final String actionName, final SampCapability capability) {
        super(className, actionName);
        this.capability = capability;
    }

    /** Sets whether the action may be used */
    public void couldBeEnabled(final boolean enabled) {
        setEnabled(enabled);
    }

    /** @return the parameters of the message to send */
    public abstract Map<?, ?> composeMessage();

    @Override
    public void actionPerformed(final ActionEvent e) {
        final String target = e == null ? null : e.getActionCommand();
        final Map<?, ?> message = composeMessage();
        log.info("SAMP {} to '{}': {} (no SAMP hub available, message not sent)", capability.mType(), target, message);
        StatusBar.show("No SAMP hub available: " + capability.mType() + " message not sent.");
    }
}
