/*
 * Lets a user change the validation status of one or more processes by posting a request to the
 * server, then updates the shared process beans when the reply arrives. Every constructor ends in
 * the collection constructor. It copies the processes, builds the buttons and then enables them
 * according to the processes' statuses; the buttons must exist before that last step. Accept,
 * Reject and To Reprocess go through validProcess, and Undo goes through undoValidProcess. Each
 * disables the panel and starts one worker per process. The worker's done() updates the bean,
 * reports the outcome and recomputes the button states.
 */
package fr.torsator.ipag.sphere.client.ui.validation;

import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.SphereApp;
import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.api.SphereLogger;
import fr.torsator.ipag.sphere.client.exception.InvalidStringException;
import fr.torsator.ipag.sphere.client.ui.AdminPanel.LogTextArea;
import fr.torsator.ipag.sphere.client.ui.LaunchRecipePanel;
import fr.torsator.ipag.sphere.client.ui.SphereDesktopPane;
import fr.torsator.ipag.sphere.client.ui.SpherePanel;
import fr.torsator.ipag.sphere.client.ui.drawing.ExecutionStatut;
import fr.torsator.ipag.sphere.client.ui.drawing.ValidationStatus;
import fr.torsator.ipag.sphere.client.util.SphereAccessRights;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.object.MessageStatusBean;
import fr.torsator.ipag.sphere.object.ProcessBean;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;

public class ProcessManagementButtonPanel extends JPanel {

	private Log log;
	private static final long serialVersionUID = 6738087773094515585L;

	private SpherePanel sphereParent;
	
	private LogTextArea logArea;
	
	private Collection<ProcessBean> processes;
	
	private JCheckBox forceValidationCheck;
	private JButton btnLaunchReprocess;
	private JButton btnReject;
	private JButton btnAccept;
	private JButton btnReprocess;
	private JButton btnUndo;
	private JButton btnRefreshProcess;

	/**
	 * Holds the same object as this, so the inner worker classes can call setCursor, setEnabled,
	 * validate and repaint on the panel from done().
	 */
	private final ProcessManagementButtonPanel buttonPanel;
	
	/**
	 * Starts with an empty process list, so after construction every action button except Launch
	 * reprocess is disabled.
	 */
	public ProcessManagementButtonPanel(SpherePanel sphereParent) {
		this(sphereParent, LogTextArea.NO_LOG, Collections.<ProcessBean>emptyList());
	}

	public ProcessManagementButtonPanel(SpherePanel sphereParent, LogTextArea logArea) {
		this(sphereParent, logArea, Collections.<ProcessBean>emptyList());
	}

	/**
	 * The given processes are copied into a new ArrayList, so setProcess can change the list
	 * without touching the caller's collection. checkButtonVisibility must run after
	 * drawProcessPanel because it reads the button fields that drawProcessPanel creates.
	 */
	public ProcessManagementButtonPanel(SpherePanel sphereParent, LogTextArea logArea, Collection<? extends ProcessBean> processes) {
		this.log = SphereLogger.getInstance().getLogDev();
		this.buttonPanel = this;
		this.sphereParent = sphereParent;
		this.logArea = logArea;
		
		this.processes = new ArrayList<ProcessBean>(processes);

		drawProcessPanel();
		checkButtonVisibility();
	}
	public ProcessManagementButtonPanel(SpherePanel sphereParent, LogTextArea logArea, ProcessBean process) {
		this(sphereParent, logArea, Collections.singleton(process));
	}

	/**
	 * A null status enum is passed on as a null string; any other value is turned into its enum
	 * string.
	 */
	public ProcessManagementButtonPanel(SpherePanel sphereParent, LogTextArea logArea, Long processId, ExecutionStatut execStatus, ValidationStatus validStatus) {
		this(sphereParent, logArea, processId, execStatus == null ? null : execStatus.getEnumString(), validStatus == null ? null : validStatus.getEnumString());
	}
	public ProcessManagementButtonPanel(SpherePanel sphereParent, LogTextArea logArea, Long processId, String execStatus, String validStatus) {
		this(sphereParent, logArea, processId, execStatus, validStatus, null, null);
	}
	/**
	 * Builds a single ProcessBean from the id, the current statuses and the previous statuses. The
	 * previous validation status is what enables Undo.
	 */
	public ProcessManagementButtonPanel(SpherePanel sphereParent, LogTextArea logArea, Long processId, String execStatus, String validStatus, String previousExecStatus, String previousValidStatus) {
		this(sphereParent, logArea, new ProcessBean(processId, execStatus, validStatus, previousExecStatus, previousValidStatus));
	}
	
	public ProcessManagementButtonPanel(SpherePanel sphereParent, Long processId, ExecutionStatut execStatus, ValidationStatus validStatus, ExecutionStatut previousExecStatus, ValidationStatus previousValidStatus) {
		this(sphereParent, LogTextArea.NO_LOG, processId, execStatus, validStatus, previousExecStatus, previousValidStatus);
	}
	
	public ProcessManagementButtonPanel(SpherePanel sphereParent, LogTextArea logArea, Long processId, ExecutionStatut execStatus, ValidationStatus validStatus, ExecutionStatut previousExecStatus, ValidationStatus previousValidStatus) {
		this(sphereParent, logArea, processId, execStatus == null ? null : execStatus.getEnumString(), validStatus == null ? null : validStatus.getEnumString(), previousExecStatus == null ? null : previousExecStatus.getEnumString(), previousValidStatus == null ? null : previousValidStatus.getEnumString());
	}
	

	/**
	 * The panel lays out its children from the trailing edge, and they are added in order:
	 * checkbox, refresh, accept, reject, to reprocess, launch reprocess, undo.
	 */
	private void drawProcessPanel() {
		this.setLayout(new FlowLayout(FlowLayout.TRAILING));

		forceValidationCheck = new JCheckBox("Force change");
		forceValidationCheck.setHorizontalTextPosition(SwingConstants.LEADING);
		// The checkbox is selected, hidden and added only when the user has update rights on
		// validationForce. Otherwise it is never added and stays unselected, so every request
		// sends forceChange "false".
		if(SphereAccessRights.getInstance().hasAccessRight("validationForce", SphereAccessRights.AccessRight.update)) {
			forceValidationCheck.setSelected(true);
			forceValidationCheck.setVisible(false);
			this.add(forceValidationCheck);
		}
		
		btnRefreshProcess = new JButton();
		btnRefreshProcess.setIcon(SphereApp.getIcon("refresh"));
		btnRefreshProcess.setToolTipText("Refresh");
		// Refresh delegates directly to the parent panel's reload, and setEnabled and setCursor
		// never change this button.
		btnRefreshProcess.addActionListener(sphereParent::reload);
		this.add(btnRefreshProcess);

		btnAccept = new JButton("Accept");
		btnAccept.setIcon(SphereApp.getIcon("validation/validated"));
		btnAccept.addActionListener(e -> {
	        try{
				validProcess(ValidationStatus.VALIDATED); 
	        }
	        catch (java.lang.NumberFormatException ex)
	        {
				JOptionPane.showConfirmDialog(SphereApp.getFrame(), "There is no selected process", "Validation process", JOptionPane.YES_NO_OPTION);
	        }});
		this.add(btnAccept);

		btnReject = new JButton("Reject");
		btnReject.setIcon(SphereApp.getIcon("validation/rejected"));
		btnReject.addActionListener(e ->
	        {
			Boolean confirm = true;
			if(confirm)
			{
		        try{
					validProcess(ValidationStatus.REJECTED);
		        }
		        catch (java.lang.NumberFormatException ex)
		        {
					JOptionPane.showConfirmDialog(SphereApp.getFrame(), "There is no selected process", "Validation process", JOptionPane.YES_NO_OPTION);
		        }
			}
			});
		this.add(btnReject);

		btnReprocess = new JButton("To Reprocess");
		btnReprocess.setIcon(SphereApp.getIcon("arrow_redo"));
		btnReprocess.addActionListener(e -> {
	        try{
	        	validProcess(ValidationStatus.TO_REPROCESS);
	        }
	        catch (java.lang.NumberFormatException ex)
	        {
				JOptionPane.showConfirmDialog(SphereApp.getFrame(), "There is no selected process", "Validation process", JOptionPane.YES_NO_OPTION);
	        }});
		this.add(btnReprocess);

        btnLaunchReprocess = new JButton("Launch reprocess");
        btnLaunchReprocess.setIcon(SphereApp.getIcon("validation/to_reprocess"));
		btnLaunchReprocess.addActionListener(e -> launchReprocesses());
		this.add(btnLaunchReprocess);
		
		btnUndo = new JButton("Undo");
		btnUndo.setIcon(SphereApp.getIcon("arrow_undo"));
		btnUndo.addActionListener(e -> {
	        try{
	        	undoValidProcess();
	        }
	        catch (java.lang.NumberFormatException ex)
	        {
				JOptionPane.showConfirmDialog(SphereApp.getFrame(), "There is no selected process", "Validation process", JOptionPane.YES_NO_OPTION);
	        }});
		this.add(btnUndo);
	}

	/**
	 * Uses the desktop pane of whichever tab is selected, not the one belonging to sphereParent.
	 * It opens one LaunchRecipePanel per process, named "reprocess_of:" followed by the process
	 * id.
	 */
	private void launchReprocesses() {
		SphereDesktopPane desktop	= ((SpherePanel) SphereApp.getTabbedPane().getSelectedComponent()).getDesktopPane();
		for (ProcessBean p : processes){
			new LaunchRecipePanel(desktop, "reprocess_of:"+p.getId(), true, true);
		}
	}

	/**
	 * Processes with no previous validation status are skipped and get no request. A dialog pops
	 * up only when the list holds exactly one process, counted before skipping.
	 */
	private void undoValidProcess() {
		this.setEnabled(false);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
		this.validate();
		this.repaint();
		
		boolean popupDialog = processes.size() == 1;
		for(ProcessBean process : processes) {
			if(process.getPreviousValidationStatus() == null)
				continue;
			Map<String, String> map = new HashMap<String,String>();
			map.put("processId", process.getId().toString());

			SimpleBean sBean = new SimpleBean();
			sBean.setMap(map);

			// The worker's target state is the previous status, so on success done() swaps the two
			// values. For example, VALIDATED with previous TO_VALIDATE becomes TO_VALIDATE with
			// previous VALIDATED, and a second Undo swaps them back.
			new UndoValidationProcessWorker(process, process.getPreviousValidationStatus(), popupDialog).
				setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")+"/validation/undo").
				getEntityAs(MessageStatusBean.class).doPost(sBean).execute();
		}
	}
	/**
	 * Sends one request per process and does not wait for the replies. The panel stays disabled
	 * with a wait cursor until a worker's done() restores it.
	 */
	private void validProcess(ValidationStatus state) {
		this.checkButtonVisibility();
		this.setEnabled(false);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
		this.validate();
		this.repaint();
		
		boolean popupDialog = processes.size() == 1;
		for(ProcessBean process : processes) {
			Map<String, String> map = new HashMap<String,String>();
			map.put("processId", process.getId().toString());
			map.put("validationStatus", state.getEnumString());
			// Sends the bean's current status as the previous one. The bean itself is changed only
			// when the server answers OK.
			map.put("previousValidationStatus", process.getValidationStatus());
			map.put("forceChange", forceValidationCheck.isSelected() ? "true" : "false");
	
			SimpleBean sBean = new SimpleBean();
			sBean.setMap(map);
	
			new ValidationProcessWorker(process, state, popupDialog).
				setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual")+"/validation/change").
				getEntityAs(MessageStatusBean.class).doPost(sBean).execute();
		}
	}

	/**
	 * Recomputes which actions apply to the current list. An empty list leaves only Launch
	 * reprocess enabled, because areValidationStatus returns true for an empty list.
	 */
	private void checkButtonVisibility()
	{
		if(processes == null)
			return;
		// Launch reprocess and To Reprocess are mutually exclusive. The first is enabled only when
		// every process is already TO_REPROCESS.
		boolean needLaunchReprocess = areValidationStatus(processes, ValidationStatus.TO_REPROCESS);
		boolean canReprocess = !needLaunchReprocess;
		btnLaunchReprocess.setEnabled(needLaunchReprocess);
		btnReprocess.setEnabled(canReprocess);
		
		boolean hasPreviousValidationStatus = containsPreviousValidationStatus(processes);
		btnUndo.setEnabled(hasPreviousValidationStatus);
		
		boolean canReject = !areValidationStatus(processes, ValidationStatus.REJECTED);
		btnReject.setEnabled(canReject);
		
		// Accept needs at least one process in WAITING_VALIDATION or FINISHED, and every process
		// in TO_VALIDATE. For example, [FINISHED/TO_VALIDATE, RUNNING/TO_VALIDATE] enables Accept,
		// but [FINISHED/TO_VALIDATE, FINISHED/REJECTED] does not.
		boolean canAccept = containsExecutionStatus(processes, ExecutionStatut.WAITING_VALIDATION, ExecutionStatut.FINISHED) && areValidationStatus(processes, ValidationStatus.TO_VALIDATE);
		btnAccept.setEnabled(canAccept);
	}

	/**
	 * Switches only the five action buttons and the panel itself. The refresh button and the
	 * checkbox keep their state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		btnLaunchReprocess.setEnabled(enabled);
		btnReprocess.setEnabled(enabled);
		btnUndo.setEnabled(enabled);
		btnReject.setEnabled(enabled);
		btnAccept.setEnabled(enabled);
		super.setEnabled(enabled);
    }
	/**
	 * Spreads the cursor to the five action buttons so the wait cursor shows over them as well as
	 * over the panel background.
	 */
	@Override
	public void setCursor(Cursor cursor) {
		btnLaunchReprocess.setCursor(cursor);
		btnReprocess .setCursor(cursor);
		btnUndo.setCursor(cursor);
		btnReject.setCursor(cursor);
		btnAccept.setCursor(cursor);
        super.setCursor(cursor);
    }
	

	/**
	 * Returns the first process in the list. An empty list makes iterator().next() throw
	 * NoSuchElementException.
	 */
	public ProcessBean getProcess() {
		return processes.iterator().next();
	}
	
	/**
	 * Replaces the whole list with this one process, which may drop several processes, then
	 * re-evaluates the buttons.
	 */
	public void setProcess(ProcessBean process) {
		this.processes.clear();
		this.processes.add(process);
		checkButtonVisibility();
	}
	
	
	private static boolean containsExecutionStatus(Collection<? extends ProcessBean> processes, ExecutionStatut ... status) {
		return containsExecutionStatus(processes, Arrays.asList(status));
	}	
	/**
	 * True as soon as any process has an execution status in the set. Processes whose status
	 * string cannot be converted are skipped rather than failing the check.
	 */
	private static boolean containsExecutionStatus(Collection<? extends ProcessBean> processes, Collection<ExecutionStatut> status) {
		boolean contains = false;
		for(ProcessBean p : processes) {
			ExecutionStatut execStatus;
			try {
				execStatus = ExecutionStatut.convert(p.getExecutionStatus());
				if(status.contains(execStatus)) {
					contains = true;
					break;
				}
			} catch (InvalidStringException e) {
				continue;
			}
		}
		return contains;
	}
	private static boolean areValidationStatus(Collection<? extends ProcessBean> processes, ValidationStatus ... status) {
		return areValidationStatus(processes, Arrays.asList(status));
	}
	/**
	 * True only if every process's validation status is in the set, so an empty list gives true.
	 * The check stops at the first process whose status is outside the set or cannot be converted,
	 * and returns false.
	 */
	private static boolean areValidationStatus(Collection<? extends ProcessBean> processes, Collection<ValidationStatus> status) {
		boolean contains = true;
		for(ProcessBean p : processes) {
			try {
				String tempStatus = p.getValidationStatus();
				ValidationStatus validStatus = ValidationStatus.convert(tempStatus);
				
				if(!status.contains(validStatus)) {
					contains = false;
					break;
				}
			}catch (InvalidStringException ex) {
				contains = false;
				break;
			}
		}
		return contains;
	}
	/**
	 * True if at least one process has a non-null previous validation status. This alone enables
	 * Undo.
	 */
	private static boolean containsPreviousValidationStatus(Collection<? extends ProcessBean> processes) {
		boolean contains = false;
		for(ProcessBean p : processes) {
			String validStatus;
			validStatus = p.getPreviousValidationStatus();
			if(validStatus != null) {
				contains = true;
				break;
			}
		}
		return contains;
	}
	
	private void userLog(String msg, String title, int option) {
		userLog(msg, title, option, false);
	}
	private void userLog(String msg) {
		userLog(msg, "", JOptionPane.ERROR_MESSAGE, false);
	}
	/**
	 * The message is always appended to the log area. A modal dialog is shown as well only when
	 * popDialog is true.
	 */
	private void userLog(String msg, String title, int option, boolean popDialog) {
        if (popDialog){
	        JOptionPane.showMessageDialog(
	        		SphereApp.getFrame(),
	                msg, title, option);
        }
        logArea.append(msg);
	}

	/**
	 * Reuses the parent worker's done() logic completely. It changes only the message and title
	 * patterns, so a successful undo updates the bean the same way.
	 */
	public class UndoValidationProcessWorker extends ValidationProcessWorker {

		private static final String SUCCESS_MSG_PATTERN = "Successfully undone validation for process %s to %s";
		private static final String WARNING_MSG_PATTERN = "Successfully undone validation for process %s to %s with warning: %s";
		private static final String FAILURE_MSG_PATTERN = "Failed to undo validation for process %s: %s";
		private static final String TITLE_PATTERN = "Validation undo %s";
		
		UndoValidationProcessWorker(ProcessBean process, String state, boolean popupDialog) {
			super(process, state, popupDialog);
		}
		UndoValidationProcessWorker(ProcessBean process, ValidationStatus state, boolean popupDialog) {
			super(process, state, popupDialog);
		}

		@Override
		String getSuccessMessagePattern() {
			return SUCCESS_MSG_PATTERN;
		}
		@Override
		String getWarningMessagePattern() {
			return WARNING_MSG_PATTERN;
		}
		@Override
		String getErrorMessagePattern() {
			return FAILURE_MSG_PATTERN;
		}
		@Override
		String getTitlePattern() {
			return TITLE_PATTERN;
		}
	}

	/**
	 * Inner, not static, so done() can reach the panel's userLog, log and checkButtonVisibility.
	 * The response, clientResponse and errorResponse fields it reads come from SphereWorker.
	 */
	public class ValidationProcessWorker extends SphereWorker<SimpleBean, MessageStatusBean> {

		private static final String SUCCESS_MSG_PATTERN = "Successfully validated process %s to %s";
		private static final String WARNING_MSG_PATTERN = "Successfully validated process %s to %s with warning: %s";
		private static final String FAILURE_MSG_PATTERN = "Failed to validate process %s: %s";
		private static final String TITLE_PATTERN = "Validation %s";
		
		private final ProcessBean process;
		private final boolean popupDialog;
		/**
		 * The validation status the bean takes on success, stored as its enum string.
		 */
		private final String state;
		
		ValidationProcessWorker(ProcessBean process, ValidationStatus state, boolean popupDialog) {
			this(process, state.getEnumString(), popupDialog);
		}
		ValidationProcessWorker(ProcessBean process, String state, boolean popupDialog) {
			this.process = process;
			this.popupDialog = popupDialog;
			this.state = state;
		}

		String getSuccessMessagePattern() {
			return SUCCESS_MSG_PATTERN;
		}
		String getWarningMessagePattern() {
			return WARNING_MSG_PATTERN;
		}
		String getErrorMessagePattern() {
			return FAILURE_MSG_PATTERN;
		}
		String getTitlePattern() {
			return TITLE_PATTERN;
		}

		/**
		 * The success and warning patterns take the process id, the state and the cause. The
		 * success pattern has only two placeholders, so String.format ignores the extra cause
		 * argument.
		 */
		@Override
		public void done() {
			String msgPattern = getSuccessMessagePattern();
	        String level = "info";
	        String cause = "";
	        int option = JOptionPane.INFORMATION_MESSAGE;

	        // On HTTP 200 a non-null server message turns the outcome into a warning. The bean's
	        // current status becomes its previous status, and the requested state becomes current.
	        if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
				if(this.response.getMessage() != null) {
					msgPattern = getWarningMessagePattern();
					level = "warning";
					cause = this.response.getMessage();
					option = JOptionPane.WARNING_MESSAGE;
				}
				
				process.setPreviousValidationStatus(process.getValidationStatus());
				process.setValidationStatus(this.state);
				
				String title = String.format(getTitlePattern(), level);
				String msg = String.format(msgPattern, process.getId(), this.state, cause);
				userLog(msg, title, option, this.popupDialog);
	        }
	        
	        else if (clientResponse.getStatus() == ClientResponse.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
			    cause = "Unexpected exception has been raised from the server";
				level = "error";
				option = JOptionPane.ERROR_MESSAGE;
				msgPattern = getErrorMessagePattern();
				
				String title = String.format(getTitlePattern(), level);
				String msg = String.format(msgPattern, process.getId(), cause);
				userLog(msg, title, option, this.popupDialog);
	        }
	        else {
	            // Any other status uses the status code and status info as the title and the
	            // server's error body as the message. Both are also written to the debug log.
	            String title = clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo();
	            userLog(errorResponse, title, JOptionPane.ERROR_MESSAGE, this.popupDialog);
	            
	            log.debug(title);
	            log.debug(this.errorResponse);
	        }
			
			// Runs after every reply, whatever the outcome. With several processes, the first
			// reply to arrive re-enables the panel and recomputes the buttons, while other
			// requests may still be pending.
			buttonPanel.setCursor(Cursor.getDefaultCursor());
			buttonPanel.setEnabled(true);
			checkButtonVisibility();
			buttonPanel.validate();
			buttonPanel.repaint();
		}
	}
	
	/**
	 * Looks a control up by key, for example "accept" for the Accept button or "forceValidation"
	 * for the checkbox. The cast is unchecked: the caller's target type must match the control's
	 * real class, or the assignment throws ClassCastException. An unknown key returns null.
	 * "forceValidation" returns the checkbox even when it was never added to the panel.
	 */
	public <T> T getButton(String button) {
		switch(button) {
		case "forceValidation":
			return (T) forceValidationCheck;
		case "reprocessLaunch":
			return (T) btnLaunchReprocess;
		case "accept":
			return (T) btnAccept;
		case "reject":
			return (T) btnReject;
		case "reprocess":
			return (T) btnReprocess;
		case "undo":
			return (T) btnUndo;
		case "refresh":
			return (T) btnRefreshProcess;
		}
		return null;
	}

}
