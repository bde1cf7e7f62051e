/*
 * Stand-in for the jmcs library's SampCapabilityAction: a registered action that sends a SAMP message built by
 * composeMessage(). It hands the message to jsamp: a connector declaring the application's name connects once to
 * the running hub, and the message goes as a notification to all its clients. With no hub, or when the hub refuses
 * it, the user is told that the message was not sent. Written from the project's callers only.
 */
package fr.jmmc.jmcs.network.interop;

import fr.jmmc.jmcs.App;
import fr.jmmc.jmcs.gui.action.RegisteredAction;
import fr.jmmc.jmcs.gui.component.StatusBar;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import org.astrogrid.samp.Message;
import org.astrogrid.samp.Metadata;
import org.astrogrid.samp.client.DefaultClientProfile;
import org.astrogrid.samp.client.HubConnection;
import org.astrogrid.samp.client.HubConnector;
import org.astrogrid.samp.client.SampException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SampCapabilityAction extends RegisteredAction {

    private static final long serialVersionUID = 1L;
    private static final Logger log = LoggerFactory.getLogger(SampCapabilityAction.class);

    /** the one connector to the hub, made on first use */
    private static HubConnector connector;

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
        final Map<?, ?> message = composeMessage();
        try {
            final HubConnection connection = getConnector().getConnection();
            if (connection == null) {
                log.info("SAMP {}: {} (no SAMP hub available, message not sent)", capability.mType(), message);
                StatusBar.show("No SAMP hub available: " + capability.mType() + " message not sent.");
                return;
            }
            final List<?> recipients = connection.notifyAll(new Message(capability.mType(), message));
            log.info("SAMP {} sent to {} client(s): {}", capability.mType(), recipients.size(), message);
            StatusBar.show("SAMP " + capability.mType() + " message sent to " + recipients.size() + " client(s).");
        } catch (SampException se) {
            log.info("SAMP {}: {} not sent: {}", capability.mType(), message, se.getMessage());
            StatusBar.show("SAMP hub error: " + capability.mType() + " message not sent (" + se.getMessage() + ").");
        }
    }

    private static synchronized HubConnector getConnector() {
        if (connector == null) {
            connector = new HubConnector(DefaultClientProfile.getProfile());
            final Metadata metadata = new Metadata();
            metadata.setName(App.getSharedApplicationDataModel().getProgramName());
            connector.declareMetadata(metadata);
            // hear the hub's shutdown, so that a stopped hub's connection is dropped and a new hub is found
            connector.declareSubscriptions(connector.computeSubscriptions());
        }
        return connector;
    }
}
