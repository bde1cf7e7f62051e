package fr.torsator.ipag.sphere.client.api.worker;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.ClientResponse.Status;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.WebResource.Builder;
import com.sun.jersey.multipart.BodyPart;
import com.sun.jersey.multipart.MultiPart;
import com.sun.jersey.multipart.MultiPartMediaTypes;

import fr.jmmc.jmcs.util.ImageUtils;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.common.util.SphereFileUtils;
import fr.torsator.ipag.sphere.common.util.SphereJson;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.ws.rs.core.MediaType;

import org.apache.commons.logging.Log;

/**
 * This object helps to make background requests to Sphere server
 *
 */
public abstract class AbstractSphereWorker<S, R> extends SwingWorker<S, R> {

    /**
     * Logger
     */
    protected final static Log log = SphereLogger.getInstance().getLogDev();
    
    /**
     * Forbidden icon for user
     */
    private final static Icon FORBIDDEN_ICON
            = ImageUtils.loadResourceIcon("user_delete.png");
    /**
     * Only GET and POST are handled; any non-GET method is sent as POST.
     */
    private enum Method {
        GET, POST
    };
    /**
     * URL of the Sphere API
     */
    protected String url = null;
    /**
     * Response of the client
     */
    protected ClientResponse clientResponse = null;
    /**
     * Accept type default to XML
     */
    protected String acceptType = MediaType.APPLICATION_XML;
    /**
     * Send data
     */
    protected S send;
    /**
     * HTTP method used
     */
    protected Method method = Method.GET;
    /**
     * Content of the response
     */
    protected R response;
    /**
     * Content of the response when multipart
     */
    protected List<Object> responses;
    /**
     * Content of the response if server could not recognize request params, or the reason the
     * request or its reading failed.
     */
    protected String errorResponse;
    /**
     * If server answers with XML, it's an instance of the Class so need to
     * define a class to map the XML
     */
    protected Class<R> receiveClass;
    /**
     * List of Class to parse when multipart answer
     */
    protected List<Class> receiveClasses;
    /**
     * Parameters used to manage the end of the background task
     */
    protected Object[] params;
    /**
     * Keep the source Component that run this worker.
     */
    protected Component sourceComponent;
    /**
     * Show error message panel on access rights error
     */
    protected Boolean showDialogOnAccessRightsError = true;
    /**
     * Show errors
     */
    protected Boolean showDialogOnAllErrors = false;
    /**
     * Content type
     */
    protected String contentType;
    /**
     * Content length of the response
     */
    protected Integer contentLength = null;

    /**
     * default constructor
     */
    public AbstractSphereWorker() {
    }

    /**
     * Create a worker for the Sphere API URL
     *
     * @param url
     */
    public AbstractSphereWorker(String url) {
        this.url = url;
    }

    /**
     * Sent as the "session" header on every request.
     */
    protected abstract String getSession();

    /**
     * Sent as the "workspace" header on every request.
     */
    protected abstract String getWorkspace();

    /**
     * Send the request to the Sphere server and handle its response
     *
     * @return the sent data
     */
    @Override
    public S doInBackground() {
        try {
            // Subclasses can veto the request here; no network call is made then.
            if (!doBefore()) {
                // A synthetic 412 response keeps getClientResponse() non-null for done() even
                // though no request was sent.
                clientResponse = new ClientResponse(
                        Status.PRECONDITION_FAILED, null, null, null);
                errorResponse = "Interrupted worker.";
                cancel(true);
                return send;
            }
        
            // A new client is built for every run; session and workspace headers go with each
            // request.
            WebResource sphereServer = Client.create().resource(url);
            Builder sphereServerBuilder = sphereServer
                    .accept(acceptType)
                    .header("session", getSession())
                    .header("workspace", getWorkspace());
            
            if (contentType != null) {
                sphereServerBuilder.type(contentType);
            }
            if (method == Method.GET) {
                clientResponse = sphereServerBuilder
                        .get(ClientResponse.class);
            } else {
                // A SphereJson body is posted as its JSON form. Any other object goes to the
                // client as the entity, and a null body posts nothing.
                if (null != send) {
                    if (send instanceof SphereJson) {
                        clientResponse = sphereServerBuilder
                                .post(ClientResponse.class, ((SphereJson) send).getJson());
                    } else {
                        clientResponse = sphereServerBuilder
                                .post(ClientResponse.class, send);
                    }
                } else {
                    clientResponse = sphereServerBuilder
                            .post(ClientResponse.class);
                }
            }
            // Read before the entity is consumed; it is kept whatever the status turns out to be.
            contentLength = clientResponse.getLength();
            if (clientResponse.getStatus() == Status.OK.getStatusCode()) {
                // A false result cancels before the body is read, so response stays null and
                // doAfter is skipped.
                if (!doBeforeFetch()) {
                    cancel(true);
                    return send;
                }
                doFetch();
                
            } else if (clientResponse.getStatus() == Status.FORBIDDEN.getStatusCode()) {
                errorResponse = clientResponse.getEntity(String.class);
                String msg = errorResponse;
                // trim prefix if exist
                Matcher m = Pattern.compile("^(\\w+[\\.\\$:])+ ?([^\\[]*) ?(\\[.+\\])?$").matcher(msg);
                // If nothing matches or group 2 is empty, the raw server text is shown unchanged.
                if (m.matches() && !m.group(2).isEmpty()) {
                    msg = m.group(2);
                    msg = msg.substring(0, 1).toUpperCase() + msg.substring(1);
                }
                if (showDialogOnAccessRightsError) {
                    displayErrorMessageDialog(msg, "Access rights", FORBIDDEN_ICON);
                }
                
            } else {

                errorResponse = clientResponse.getEntity(String.class);
                if (showDialogOnAllErrors) {
                    displayErrorMessageDialog(errorResponse, "Error", null);
                }
            }
            
            // Runs after OK, forbidden and other statuses, but not after a cancel path or an
            // exception.
            doAfter();
            
        } catch (Exception e) {
            e.printStackTrace();
            // done() finds the reason here; clientResponse stays null when no answer came.
            errorResponse = e.toString();
        }
        // The sent data is returned on every path, including cancel and exception.
        return send;
    }

    /**
     * The dialog has no parent, so it is centred on the screen, not on sourceComponent. It is
     * shown on the event thread; called from the worker thread, this waits until it is closed, so
     * done() still comes after it.
     */
    protected void displayErrorMessageDialog(String message, String title, Icon icon) {
        Runnable dialog = () -> JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE, icon);
        if (SwingUtilities.isEventDispatchThread()) {
            dialog.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(dialog);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Do retrieve parsed response from client response
     *
     * @throws Exception
     */
    protected void doFetch() throws Exception {
        // Every accept type, multipart included, needs a receive class set through getEntityAs.
        if (null == this.receiveClass) {
            throw new Exception("SphereWorker not initialized with getEntityAs(Class).");
        }
        // With an accept type outside these branches, response stays null without any error.
        if (acceptType.equals(MediaType.APPLICATION_XML)
                || acceptType.equals(MediaType.TEXT_PLAIN)
                || acceptType.equals(MediaType.APPLICATION_OCTET_STREAM)) {
            response = clientResponse.getEntity(this.receiveClass);

        } else if (acceptType.equals(MediaType.APPLICATION_JSON)) {
            // JSON is read as text, and only a SphereJson target gets it wrapped. Any other R
            // receives the raw String.
            if (this.receiveClass.equals(SphereJson.class)) {
                response = (R) (new SphereJson(clientResponse.getEntity(String.class)));
            } else {
                response = (R) clientResponse.getEntity(String.class);
            }
            
        } else if (acceptType.equals(MultiPartMediaTypes.MULTIPART_MIXED)) {
            // Each part is parsed with the class at its index in receiveClasses. Parts beyond that
            // list reuse the last class chosen, e.g. classes [A, B] with three parts give A, B, B.
            MultiPart mp = clientResponse.getEntity(MultiPart.class);
            // used in multipart context, BodyPart to parse
            responses=new LinkedList<Object>();
            Class receiveClass=this.receiveClass;
            for (int i=0;i<mp.getBodyParts().size();i++) {
                if (receiveClasses!=null && receiveClasses.size()>i) {
                    receiveClass=receiveClasses.get(i);
                }
                responses.add(mp.getBodyParts().get(i).getEntityAs(receiveClass));                
            }
            // The first part is parsed again with receiveClass so getResponse() also works in
            // multipart mode.
            if (mp.getBodyParts().size() > 0) {
                response = mp.getBodyParts().get(0).getEntityAs(this.receiveClass);
            }
            
        }
    }

    protected void doAfter() {
    }

    protected Boolean doBefore() {
        return true;
    }

    protected Boolean doBeforeFetch() {
        return true;
    }

    /**
     * Subclasses handle the result here, on the Swing event thread after doInBackground ends.
     */
    @Override
    public abstract void done();

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Replaces any parameters already added by setGetParameters.
     */
    public AbstractSphereWorker<S, R> setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Set multipart/mixed as accepted content type for response
     *
     * @param b
     * @return
     */
    public AbstractSphereWorker<S, R> acceptMultipart(boolean b) {
        // False always resets to XML, not to the type set before.
        if (b) {
            acceptType = MultiPartMediaTypes.MULTIPART_MIXED;
        } else {
            acceptType = MediaType.APPLICATION_XML;
        }
        return this;
    }

    /**
     * Set multipart/mixed as accepted content type for response
     *
     * @return
     */
    public AbstractSphereWorker<S, R> acceptMultipart() {
        return acceptMultipart(true);
    }

    /**
     * Set a custom content type for response
     *
     * @param type
     * @return
     */
    public AbstractSphereWorker<S, R> accept(String type) {
        acceptType = type;
        return this;
    }

    /**
     * Set application/json as accepted content type for response and content
     * type for request
     *
     * @return
     */
    public AbstractSphereWorker<S, R> json() {
        return json(null);
    }

	/**
	 * Set application/json as accepted content type for response and content
	 * type for request
	 * 
	 * @param bidirectional
	 * @return
	 */
	public AbstractSphereWorker<S, R> json(Boolean bidirectional) {
		// A null argument counts as true, so the request body is also sent as JSON.
		accept(MediaType.APPLICATION_JSON);
		if (bidirectional == null) {
			bidirectional = true;
		}
		if (bidirectional) {
			contentType(MediaType.APPLICATION_JSON);
		}
		return this;
	}

    /**
     * Set a custom content type for request
     *
     * @return
     */
    public AbstractSphereWorker<S, R> contentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    /**
     * Send an HTTP GET request
     *
     * @return
     */
    public AbstractSphereWorker<S, R> doGet() {
        method = Method.GET;
        return this;
    }

    /**
     * Send an HTTP GET request with a map as parameters
     *
     * @param send
     * @return
     */
    public AbstractSphereWorker<S, R> doGet(Map<String, Object> send) {
        method = Method.GET;
        setGetParameters(send);
        return this;
    }

    public AbstractSphereWorker<S, R> setGetParameters(Map<String, Object> send) {
        // Parameters are added to the URL as it is now, so setUrl must come before this call.
        url = SphereFileUtils.addUrlParameters(url, send);
        return this;
    }

    /**
     * Send an HTTP POST request
     *
     * @return
     */
    public AbstractSphereWorker<S, R> doPost() {
        method = Method.POST;
        return this;
    }

    /**
     * Send an HTTP POST request with the given object as body
     *
     * @param send
     * @return
     */
    public AbstractSphereWorker<S, R> doPost(S send) {
        method = Method.POST;
        this.send = send;
        return this;
    }

    /**
     * Return the parsed response object which is the response if parsed as xml
     * or in json format
     *
     * @return
     */
    public R getResponse() {
        return response;
    }

    /**
     * Return the all response object in multi-part mode
     *
     * @return
     */
    public List<Object> getResponses() {
        return responses;
    }

    /**
     * @return the response
     */
    public ClientResponse getClientResponse() {
        return clientResponse;
    }

    /**
     * @return the response as String
     */
    public String getErrorResponse() {
        return errorResponse;
    }

    /**
     * Set Class to parse when server could send a XML response
     *
     * @param c
     * @return
     */
    public AbstractSphereWorker<S, R> getEntityAs(Class<R> c) {
        // Clears nothing, so a list set earlier still applies to multipart parts.
        receiveClass = c;
        return this;
    }

    /**
     * Set List of Class to parse when server could multipart XML response
     *
     * @param c list of Class
     * @return
     */
    public AbstractSphereWorker<S, R> getEntityAs(Class... c) {
        // An empty call leaves earlier settings as they were. The first class also parses the
        // single response.
        if (c.length > 0) {
            receiveClass = c[0];
            receiveClasses = new LinkedList();
            receiveClasses.addAll(Arrays.asList(c));
        }
        return this;
    }

    /**
     * @return the param
     */
    public <T> T getParam() {
        // Null when no params are set or the array is empty.
        if (params != null && params.length > 0) {
            return (T) params[0];
        }
        return null;
    }
    
    /**
     * @return the param at index i
     */
    public <T> T getParam(int i) {
        // Null when params is unset or too short for index i.
        if (params != null && params.length > i) {
            return (T) params[i];
        }
        return null;
    }

    /**
     * Set params
     *
     * @param param
     * @return
     */
    public AbstractSphereWorker<S, R> setParam(Object param) {
        // Replaces any earlier params with a one-element array.
        this.params = new Object[]{param};
        return this;
    }

    /**
     * @return the params
     */
    public Object[] getParams() {
        return params;
    }

    /**
     * Set params
     *
     * @param params
     * @return
     */
    public AbstractSphereWorker<S, R> setParams(Object... params) {
        // The given array is stored as is, not copied.
        this.params = params;
        return this;
    }

    /**
     * @return the sourceComponent
     */
    public Component getSourceComponent() {
        return sourceComponent;
    }

    /**
     * @param sourceComponent the sourceComponent to set
     * @return
     */
    public AbstractSphereWorker<S, R> setSourceComponent(Component sourceComponent) {
        this.sourceComponent = sourceComponent;
        return this;
    }

    /**
     * @return the showDialogOnAccessRightsError
     */
    public Boolean getShowDialogOnAccessRightsError() {
        return showDialogOnAccessRightsError;
    }

    /**
     * @param showDialogOnAccessRightsError
     * @return 
     */
    public AbstractSphereWorker<S, R> setShowDialogOnAccessRightsError(Boolean showDialogOnAccessRightsError) {
        this.showDialogOnAccessRightsError = showDialogOnAccessRightsError;
        return this;
    }

    /**
     * Show dialog on access rights error
     *
     * @return
     */
    public AbstractSphereWorker<S, R> showDialogOnAccessRightsError() {
        this.showDialogOnAccessRightsError = true;
        return this;
    }

    /**
     * @return the showDialogOnAllErrors
     */
    public Boolean getShowDialogOnAllErrors() {
        return showDialogOnAllErrors;
    }

    /**
     * Show dialog on any error
     *
     * @return
     */
    public AbstractSphereWorker<S, R> showDialogOnAllErrors() {
        this.showDialogOnAllErrors = true;
        return this;
    }

    /**
     * @param showDialogOnAllErrors the showDialogOnAllErrors to set
     * @return
     */
    public AbstractSphereWorker<S, R> setShowDialogOnAllErrors(Boolean showDialogOnAllErrors) {
        this.showDialogOnAllErrors = showDialogOnAllErrors;
        return this;
    }
}
