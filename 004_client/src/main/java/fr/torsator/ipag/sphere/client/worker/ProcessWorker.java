/*
 * Fetches the result of a processing run with a GET to the given URL, accepting either XML or a
 * multipart body. For XML the body is the result bean. For multipart, part 0 is the bean, then one
 * part per listed output file, then one per listed output class, in that order. Files are copied
 * under /tmp and objects are collected in the public vectors. A cleanup request is then sent for
 * the run's UUID.
 */
package fr.torsator.ipag.sphere.client.worker;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.multipart.BodyPart;
import com.sun.jersey.multipart.MultiPart;

import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.common.util.SphereFileUtils;
import fr.torsator.ipag.sphere.object.ProcessRunnableBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.apache.commons.logging.Log;

/** 
 * Run processing
 * Returns either an XML response or a multipart response: bean + files + objects...
 */
public class ProcessWorker extends SwingWorker<Void, Void> {

	protected static Log log = SphereLogger.getInstance().getLogDev();
	
	public String url = null;
	public ProcessRunnableBean processResponse = null;
	public ClientResponse clientResponse = null;
	public String acceptType = "application/xml";
	/**
	 * Absolute paths of the files written under /tmp; a file whose copy failed is not listed.
	 */
	public Vector<String> outputFiles = new Vector<String>();
	public Vector<Object> outputObjects = new Vector<Object>();
	
	public ProcessWorker() {
		super();
	}
	
	public ProcessWorker(String url) {
		super();
		this.url = url;
	}
	
	@Override
	public Void doInBackground() {
		// create HTTP client to talk to SPHERE server
		WebResource sphereServer;
		try {
			sphereServer = Client.create()
					.resource(url);
			
			clientResponse =  sphereServer.accept(new String[]{acceptType}).get(ClientResponse.class);
			
			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
				if (acceptType == "application/xml") {
					processResponse = clientResponse.getEntity(ProcessRunnableBean.class);
				} else if (acceptType == "multipart/mixed") {
					MultiPart mp = clientResponse.getEntity(MultiPart.class);
					
					processResponse = mp.getBodyParts().get(0).getEntityAs(ProcessRunnableBean.class);
						
					// download files
					int getIdx = 1;
					if (null != processResponse.getOutputFiles()) {
						for (String outputFile: processResponse.getOutputFiles()) {
							File file = new File("/tmp/"+outputFile);
							Path tmpDir = Paths.get("/tmp");
							Path target = file.toPath().normalize();
							// The name is joined to /tmp and normalised before the check:
							// "a/../b.fits" becomes /tmp/b.fits and is copied, while "../x"
							// becomes /x and is skipped.
							if (!target.startsWith(tmpDir) || target.equals(tmpDir)) {
								log.debug("Output file outside of /tmp ignored: "+outputFile);
								getIdx++;
								continue;
							}
							// A read or copy error is printed and the loop goes on to the next
							// file.
							try (BufferedInputStream in = new BufferedInputStream(mp.getBodyParts().get(getIdx++).getEntityAs(InputStream.class))) {
								SphereFileUtils.copy(in, file.toPath());
								outputFiles.add("/tmp/"+outputFile);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					
					// get all java objects
					if (null != processResponse.getOutputClasses()) {
						for (String outputClass: processResponse.getOutputClasses()) {
							Object obj = null;
							
							// Each part is read as the class named in the bean, so that class must
							// be on the client's classpath; otherwise the exception ends the whole
							// run.
							obj = mp.getBodyParts().get(getIdx++).getEntityAs(Class.forName(outputClass));
							outputObjects.add(obj);
						}
					}
					
				}
			}
			
			// Cleanup is requested only when a bean was read, so a non-200 reply skips it; its
			// response is closed at once because the body is not used.
			if (null != processResponse) {
	        WebResource sphereServerCleanup = Client.create().resource(
	        													Preferences.getInstance().getPreference("sphere.server.url.actual")
	        													+"/process/cleanup/"
	        													+processResponse.getEsorexUUID()
	        													);
	        ClientResponse response = (sphereServerCleanup
						.get(ClientResponse.class));
	        response.close();
			}
	        
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing makes the failure surface through get() on this worker, wrapped in an
			// ExecutionException.
			throw new RuntimeException(e);
		}
		
		return null;
	}
	
	@Override
	public void done() {
	}
	
	public String getUrl() {
		return url;
	}

	public ProcessWorker setUrl(String url) {
		this.url = url;
		return this;
	}

	public ProcessRunnableBean getProcessResponse() {
		return processResponse;
	}
	
	/**
	 * Returns this, so the accept type can be set in a chain with setUrl before execute().
	 */
	public ProcessWorker acceptMultipart(boolean b) {
		if (b) {
			acceptType = "multipart/mixed";
		} else {
			acceptType = "application/xml";
		}
		return this;
	}

	public ProcessWorker acceptMultipart() {
		return acceptMultipart(true);
	}
}
