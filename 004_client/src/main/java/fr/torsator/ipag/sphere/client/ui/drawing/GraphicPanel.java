/*
 * Builds a panel with a recipe-name list on the left and a drawing graph in the centre, with the
 * list set up as a drag source. The recipe names are loaded asynchronously: `makeListRecipe`
 * issues a GET through `ListRecipeWorker`, whose `done` fills the list model. Strings dragged from
 * the list are accepted by the graph component's `GraphicTransferHandler`.
 */
package fr.torsator.ipag.sphere.client.ui.drawing;

import com.mxgraph.swing.handler.mxGraphTransferHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.sun.jersey.api.client.ClientResponse;

import fr.torsator.ipag.sphere.client.api.Preferences;
import fr.torsator.ipag.sphere.client.ui.SpherePanel;
import fr.torsator.ipag.sphere.client.worker.SphereWorker;
import fr.torsator.ipag.sphere.object.RecipesBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

public class GraphicPanel extends SpherePanel {

	private static final long serialVersionUID = -1191444056273022425L;

	private JList<String> lstRecipe;
	private DefaultListModel<String> lstModelRecipe;

	private SphereGraph graph;

	/**
	 * Create the panel.
	 */
	public GraphicPanel() {
		setLayout(new BorderLayout(0, 0));

		// Created before the `JList` so the list and the worker that fills it share the same
		// model.
		lstModelRecipe = new DefaultListModel<String>();

		JPanel pnlButtonBar = new JPanel();
		add(pnlButtonBar, BorderLayout.SOUTH);

		JButton btnNewButton = new JButton("New button");
		pnlButtonBar.add(btnNewButton);

		JPanel panelLeft = new JPanel();
		add(panelLeft, BorderLayout.WEST);
		panelLeft.setLayout(new BorderLayout(0, 0));

		lstRecipe = new JList<String>(lstModelRecipe);
		lstRecipe.setDragEnabled(true);
		// Exports the selected recipe name as plain text, so drops can read it with
		// `DataFlavor.stringFlavor`.
		lstRecipe.setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = -1540888745913882256L;

			@Override
			public int getSourceActions(JComponent comp) {
				return COPY_OR_MOVE;
			}

			@Override
			public Transferable createTransferable(JComponent comp) {
				return new StringSelection(lstRecipe.getSelectedValue());
			}

		});
		panelLeft.add(lstRecipe, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		panelLeft.add(panel, BorderLayout.NORTH);

		JLabel lblListeRecipes = new JLabel("Recipes list");
		lblListeRecipes.setLabelFor(lstRecipe);
		panel.add(lblListeRecipes);

		graph = new SphereGraph(new Long(1));
		// Edges must connect cells at both ends.
		graph.setAllowDanglingEdges(false);

		mxGraphComponent comp = new mxGraphComponent(graph);
		comp.setPageBackgroundColor(Color.PINK);

		comp.getViewport().setOpaque(false);

		comp.setGridVisible(true);

		comp.setBackground(Color.WHITE);
		// Lets the graph area receive strings dropped from the recipe list.
		comp.setTransferHandler(new GraphicTransferHandler());
		comp.setDragEnabled(true);

		add(comp, BorderLayout.CENTER);

		// Called last, after the list model exists; the request runs asynchronously and fills the
		// list when it completes.
		makeListRecipe();
	}

	private void makeListRecipe() {
		// The URL is the configured server base URL plus the recipes path, and the response body
		// is read as `RecipesBean`.
		new ListRecipeWorker().setUrl(Preferences.getInstance().getPreference("sphere.server.url.actual") + "/process/recipes_list")
				.getEntityAs(RecipesBean.class).doGet().execute();
	}

	class ListRecipeWorker extends SphereWorker<RecipesBean, RecipesBean> {

		public ListRecipeWorker() {
			super();
		}

		@Override
		public void done() {
			if (clientResponse.getStatus() == ClientResponse.Status.OK.getStatusCode()) {
				for (RecipesBean.Recipe aRecipe : response.getRecipes()) {
					lstModelRecipe.addElement(aRecipe.getName());
				}
			} else {
				log.debug(clientResponse.getStatusInfo().getStatusCode() + ": " + clientResponse.getStatusInfo());
				log.debug(errorResponse);
			}
		}
	}

	public class GraphicTransferHandler extends mxGraphTransferHandler {

		private static final long serialVersionUID = 4819230521209819976L;

		@Override
		public boolean canImport(TransferSupport info) {
			return true;

		}

		@Override
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {

			return super.canImport(comp, transferFlavors);
		}

		@Override
		public boolean importData(TransferHandler.TransferSupport support) {

			if (!canImport(support)) {
				return false;
			}

			support.getDropLocation().getDropPoint();

			try {
				String data = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
				return true;

			} catch (UnsupportedFlavorException e) {
				return false;
			} catch (IOException e) {
				return false;
			}

		}

		@Override
		public int getSourceActions(JComponent c) {
			// The graph component only offers copying as a drag source.
			return COPY;
		}

		@Override
		public Transferable createTransferable(JComponent c) {
			// A JList source must have a selection, and an empty selection causes a
			// NullPointerException. Any other component is handled by the graph handler.
			if (!(c instanceof JList)) {
				return super.createTransferable(c);
			}
			JList list = (JList) c;

			Object value = list.getSelectedValue();
			// A non-null selection is assumed; `toString` is called on it directly.
			StringBuffer buff = new StringBuffer();

			buff.append(value.toString());

			return new StringSelection(buff.toString());

		}

	}

}
