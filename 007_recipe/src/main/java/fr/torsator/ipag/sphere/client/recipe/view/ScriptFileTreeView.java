/*
 * Shows script paths as direct children of one root folder item, and turns context-menu and mouse
 * actions into calls on a PathBrowser followed by script action events fired from the tree.
 * Setting a browser loads it by passing this view to the browser's browse method; browse(Stream)
 * stores the delivered paths and rebuilds the items on the JavaFX thread in sorted order. The main
 * script path, the cut/copy selection and the stored path array are shared state, and changing the
 * main script rebuilds every item because icons are chosen only when items are built. Code-editor
 * events mark a matching item as needing save and saving clears the mark, while cells show these
 * marks, plus local-only and remote-only state, as CSS pseudo-classes and tooltips.
 */
package fr.torsator.ipag.sphere.client.recipe.view;

import fr.torsator.ipag.sphere.client.api.PathBrowser;
import fr.torsator.ipag.sphere.client.api.view.UIPathBrowser;
import fr.torsator.ipag.sphere.client.recipe.action.BrowseScriptActionEvent;
import fr.torsator.ipag.sphere.client.recipe.action.CopyScriptActionEvent;
import fr.torsator.ipag.sphere.client.recipe.action.CutScriptActionEvent;
import fr.torsator.ipag.sphere.client.recipe.action.DeleteScriptActionEvent;
import fr.torsator.ipag.sphere.client.recipe.action.EditScriptActionEvent;
import fr.torsator.ipag.sphere.client.recipe.action.NewScriptActionEvent;
import fr.torsator.ipag.sphere.client.recipe.action.PasteScriptActionEvent;
import fr.torsator.ipag.sphere.client.recipe.action.RenameScriptActionEvent;
import fr.torsator.ipag.sphere.client.recipe.action.SaveScriptActionEvent;
import fr.torsator.ipag.sphere.client.recipe.action.SetMainScriptActionEvent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptFileTreeView extends TreeView<ScriptFileTreeView.PathNode> implements UIPathBrowser, ChangeListener<Path>, EventHandler
{
	private final static Logger LOG = LoggerFactory.getLogger(ScriptFileTreeView.class);

    private final static Node ROOT_ICON = new ImageView(new Image(ScriptFileTreeView.class.getResourceAsStream("folder.png")));
	private final static Image FILE_ICON = new Image(ScriptFileTreeView.class.getResourceAsStream("file.png"));
	private final static Image MAIN_FILE_ICON = new Image(ScriptFileTreeView.class.getResourceAsStream("file-main.png"));
	private final static Image MAIN_SHORTCUT_FILE_ICON = new Image(ScriptFileTreeView.class.getResourceAsStream("file-main-shortcut.png"));
	private final static Image SHORTCUT_FILE_ICON = new Image(ScriptFileTreeView.class.getResourceAsStream("file-shortcut.png"));

	/**
	 * Pseudo-classes toggled on cells so a stylesheet can style unsaved, local-only and
	 * remote-only entries.
	 */
	private final static PseudoClass TO_BE_SAVED = PseudoClass.getPseudoClass("to-be-saved");
	private final static PseudoClass LOCAL = PseudoClass.getPseudoClass("local");
	private final static PseudoClass REMOTE = PseudoClass.getPseudoClass("remote");

	private PathBrowser browser;
	/**
	 * Alias for this view, needed inside the anonymous Runnable and handler classes where this
	 * names the inner object.
	 */
	private final ScriptFileTreeView tree;
	/**
	 * Pending cut or copy, set by copyScript or cutScript and read by pasteScript; a paste does
	 * not clear it, so the same copy can be pasted again.
	 */
	private Selection<Path> selection;
	/**
	 * Null until a main script is set; when icons are chosen it is compared by file name only.
	 */
	private Path mainScriptPath;
	/**
	 * Last array received by browse(Stream), kept in delivered order; only the displayed items are
	 * sorted.
	 */
	private Path[] pathes;

    /**
     * Copies the new node's local, remote and unsaved flags into pseudo-classes whenever a watched
     * node type property changes.
     */
    private final ChangeListener<PathNode> listener = (obs,oldVal, newVal) ->
    {
        pseudoClassStateChanged(LOCAL, newVal.isLocal());
        pseudoClassStateChanged(REMOTE, newVal.isRemote());
        pseudoClassStateChanged(TO_BE_SAVED, newVal.needsSave());
    };
    /**
     * Registered on node properties through this weak wrapper so the nodes do not keep the
     * listener reachable; the strong listener field keeps it alive as long as this view.
     */
    private final WeakChangeListener<PathNode> weakListener = new WeakChangeListener(listener);

	public ScriptFileTreeView() {
		
		this.tree = this;

		// Every row is drawn by ScriptFileTreeCell, which supplies context menus, tooltips and
		// in-place name editing.
		setCellFactory(tv -> new ScriptFileTreeCell());
		
		
		setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent mouseEvent) {
				// A double-click with a selection opens the script for editing; editScript itself
				// skips the root folder item.
				if(mouseEvent.getClickCount() == 2 && getSelectionModel().getSelectedItem() != null) {
					editScript();
				}
			}
		});		
	}
	
	/**
	 * An IOException from the first load is logged, not thrown, so the caller gets no failure
	 * signal.
	 */
	public void setBrowser(final PathBrowser browser)
	{
		this.browser = browser; 
		try {
			load();
		} catch (IOException ex) {
			LOG.error("unexpected error: {}", ex.getMessage(), ex);
		}
	}
	
	public Path[] getPathes() {
		return pathes;
	}
	
	/**
	 * Redraws current cells, then hands this view to the browser; items are rebuilt by
	 * browse(Stream) or when the main script changes.
	 */
	public void load() throws IOException {
        refresh();
		browser.browse(this);

	}


	/**
	 * Updates tree content from the current pathes.
	 */
	private void browse() {
	    // Creates a tree item for file object.
		Stream<Path> stream = Arrays.asList(pathes).stream();
		
	    // Items are built and the root replaced on the JavaFX application thread, so this method
	    // can be called from any thread.
	    Platform.runLater(new Runnable() {
            @Override
            public void run() {

                Path root = browser.getRoot();
                TreeItem<PathNode> rootItem = new TreeItem<>(new PathNode(root), ROOT_ICON);
                
                // Sorting uses Path natural order, e.g. delivered main.py, a.py becomes a.py,
                // main.py; each path becomes a direct child, so the tree is one level deep.
                stream
                    .sorted()
                    .forEach(f -> addFilePath(rootItem, f));
                // The whole root is replaced, so earlier items and their needs-save marks are
                // discarded and every new node starts unmarked.
                setRoot(rootItem);
                rootItem.setExpanded(true);
                refresh();
            }
          });            
	}
	
	/**
	 * Stores the paths, schedules the rebuild and fires BrowseScriptActionEvent at once, so
	 * listeners may receive the array before the new items are on screen.
	 */
	public void browse(final Stream<? extends Path> list) 
	{
		pathes = list.toArray(Path[]::new);
		browse();

		fireEvent(new BrowseScriptActionEvent(pathes, tree));
	}
    
    /**
     * Adds one leaf under root whose icon depends on two tests: whether the file name matches the
     * main script and whether the path is a symbolic link.
     */
    private void addFilePath(final TreeItem<PathNode> root, final Path path)
    {
        Image image = FILE_ICON;
        Path tempPath = path;
        // For a ScriptPath the symbolic-link test runs on its absolute path; any other path is
        // tested as given.
        if( PathBrowser.ScriptPath.class.isAssignableFrom(path.getClass())) {
        	tempPath = PathBrowser.ScriptPath.class.cast(path).getAbsolutePath();
        }
    	boolean isSymbolicLink = Files.isSymbolicLink(tempPath);
    	
        // Main match is by file name only: with main set to /x/run.py, a child /y/run.py also gets
        // the main icon. A non-main file that is not a link keeps FILE_ICON.
        if( mainScriptPath!=null && path.getFileName().equals(mainScriptPath.getFileName()) ) {
        	if(isSymbolicLink) {
        		image = MAIN_SHORTCUT_FILE_ICON;
        	} else {
        		image = MAIN_FILE_ICON;
        	}
        } else {
        	if(isSymbolicLink) {
        		image = SHORTCUT_FILE_ICON;
        	}
        }

        TreeItem<PathNode> treeItem = new TreeItem<>( new PathNode(path), new ImageView(image) );
        root.getChildren().add( treeItem );
        
    }    
    
    /**
     * Selects the first root child whose file name equals the observable's current value, read
     * from ov rather than newValue; nothing happens while no root is set.
     */
    public void changed(ObservableValue<? extends String> ov, String oldValue, final String newValue)
    {
        if( this.getRoot() == null ) {
            return;
        }
        final String value = ov.getValue();

        for (final TreeItem<PathNode> p : this.getRoot().getChildren()) {
        	if( p.getValue().getPath().getFileName().toString().equals(value) ) {
                this.getSelectionModel().select(p);
            	return;
            }
        }
    }

    /**
     * On the JavaFX thread, adopts the new main script only if some root child has an exactly
     * equal path, so an unknown path leaves the main script unchanged.
     */
    @Override
    public void changed(ObservableValue<? extends Path> ov, Path oldValue, final Path newValue)
    {
    	Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if( getRoot() == null ) {
					return;
				}
				final Path value = ov.getValue();
				for (final TreeItem<PathNode> p : getRoot().getChildren()) {
					PathNode node = p.getValue();
		        	Path path = node.getPath();
		        	if( path.equals(value)) {
						setMainScriptPath(value);
		            	return;
		            }
		        }
			}
		});
    }
    
    /**
     * Asks the browser to create a script under its root and announces the returned path; this
     * method does not rebuild the items.
     */
    private void newScript() {
        Platform.runLater(new Runnable() {
            @Override
            public void run()
            {
                try {
                    final Path newPath = browser.create(browser.getRoot(), tree);
                    fireEvent(new NewScriptActionEvent(newPath, tree));
                }
                catch (IOException exc) {
                    LOG.error("unexpected error: {}", exc.getMessage(), exc);
                }
            }
          });            
    }
    
    /**
     * Requires a selected item, since the selection is dereferenced directly.
     */
    private void deleteScript()
    {
        final PathNode path = getSelectionModel().getSelectedItem().getValue();
        deleteScript(path);
    }
    
    private void deleteScript(final PathNode pathNode) 
    {
        // The path is captured before deferral, so the removal acts on the node chosen now even if
        // the selection changes before the task runs.
        final Path path = pathNode.getPath();
        Platform.runLater(new Runnable()
        {
        	@Override
        	public void run() {
            try {
                browser.remove(path, tree);
                // Deleting the main script replaces the stored main path by direct assignment, so
                // no rebuild or SetMainScriptActionEvent follows.
                if(path.equals(mainScriptPath)) {
                	mainScriptPath = Path.of("");
                }
                fireEvent(new DeleteScriptActionEvent(path, tree));
            }
            catch (IOException exc) {
                LOG.error("unexpected error: {}", exc.getMessage(), exc);
            }
            
        }});
    }
    
	/**
	 * Requires a selected item. The root folder item carries the browser root path and is never
	 * sent for editing.
	 */
	private void editScript() 
	{
        Path path = getSelectionModel().getSelectedItem().getValue().getPath();
    	if( !path.equals(this.browser.getRoot()) ) {
    		fireEvent(new EditScriptActionEvent(path, this));
    	}
	}
	
	private void setMainScript() 
	{
        Path tempMainScriptPath = getSelectionModel().getSelectedItem().getValue().getPath();
        setMainScriptPath(tempMainScriptPath);
	}
	
	public Path getMainScript() {
		return mainScriptPath;
	}
	
	/**
	 * Ignores null and the current value; otherwise stores it, rebuilds all items so the main icon
	 * moves, and fires SetMainScriptActionEvent. Example: two calls with the same path fire one
	 * event.
	 */
	public void setMainScriptPath(Path mainScriptPath) 
	{
		if(mainScriptPath!=null && !mainScriptPath.equals(this.mainScriptPath)) {
			this.mainScriptPath = mainScriptPath;
			browse();
			fireEvent(new SetMainScriptActionEvent(mainScriptPath, this));
		}
	};    
    
    /**
     * Shows a modal dialog prefilled with the current file name; Cancel yields an empty Optional
     * and nothing changes.
     */
    private void renameScript() 
    {
        final PathNode node = getSelectionModel().getSelectedItem().getValue();
        final Path path = node.getPath();
    	
        TextInputDialog dialog = new TextInputDialog(path.getFileName().toString());
        dialog.setTitle("Rename");
        dialog.setHeaderText("Renaming script file");
        dialog.setContentText("Name:");

        final Optional<String> result = dialog.showAndWait();
        if (result.isPresent()){
        	Platform.runLater(new Runnable()
            {
            	@Override
            	public void run() {
					try {
						// The typed name is resolved against the old file's parent, so b.py for
						// /s/a.py targets /s/b.py.
						Path destPath = path.getParent().resolve(result.get());
						browser.move(path, destPath, tree);
						// A rename reaches listeners as the old path removed, then the new path
						// added.
						fireEvent(new DeleteScriptActionEvent(path, tree));
						fireEvent(new RenameScriptActionEvent(destPath, tree));
						// If the renamed file was main, main follows it; setMainScriptPath then
						// rebuilds items and fires its own event.
						if(path.equals(mainScriptPath)) {
		                	setMainScriptPath(destPath);
		                }
					} catch (IOException ex) {
						LOG.error("unexpected error: {}", ex.getMessage(), ex);
					}
            }});            
        }
        
    }    
	
    /**
     * Fires the save request, then clears the needs-save mark at once without waiting for any
     * outcome.
     */
    private void saveScript() 
    {
        final PathNode node = getSelectionModel().getSelectedItem().getValue();
        final Path path = node.getPath();
        fireEvent(new SaveScriptActionEvent(path, this));
        refreshPathNode(path, false);
    }
    
    /**
     * Copy then paste replaces any earlier cut or copy with this file as a COPY.
     */
    private void duplicateScript() {
    	copyScript();
    	pasteScript();
    }
    
    private void copyScript() {
        Path path = getSelectionModel().getSelectedItem().getValue().getPath();
        selection = new Selection<Path>(path, Selection.Type.COPY);
        fireEvent(new CopyScriptActionEvent(path, this));
    }
    
    private void cutScript() {
        Path path = getSelectionModel().getSelectedItem().getValue().getPath();
        selection = new Selection<Path>(path, Selection.Type.CUT);
        fireEvent(new CutScriptActionEvent(path, this));
    }
    
    /**
     * Does nothing until a cut or copy happened. The selection field is read again when the
     * deferred task runs, so a cut or copy in between changes the type used with the earlier path.
     */
    private void pasteScript() {
    	if(selection!=null) {
        	final Path path = selection.getSelected();
        	Platform.runLater(new Runnable()
            {
            	@Override
            	public void run() {
					try {
						Path copyPath = null;
						if(selection.getType() == Selection.Type.CUT) {
							// A cut moves with a null destination, leaving the target to the
							// browser, and reports the original path as deleted before the paste.
							copyPath = browser.move(path, null, tree);
							fireEvent(new DeleteScriptActionEvent(path, tree));
						} else {
							// A copy returns the new path chosen by the browser, which is what
							// PasteScriptActionEvent carries.
							copyPath = browser.copy(path, tree);
						}
						fireEvent(new PasteScriptActionEvent(copyPath, tree));
					} catch (IOException ex) {
						LOG.error("unexpected error: {}", ex.getMessage(), ex);
					}
            }});
    		
    	}
    }
    
    

    
	/**
	 * Immutable pair of a path and whether it was cut or copied; the view holds one at a time.
	 */
	private static class Selection<P> {
		
		enum Type { CUT, COPY }

		private final P selected;
		private final Type type;
		
		private Selection(P selected, Type type) {
			this.selected = selected;
			this.type = type;
		}

		P getSelected() {
			return selected;
		}
		
		Type getType() { return type;}
		
		
	}


    /**
     * The event source must be a CodeEditor, otherwise the cast throws ClassCastException.
     */
    @Override
    public void handle(Event event) {
    	// edition event from a code editor: mark its file as needing save.
        CodeEditor source = (CodeEditor) event.getSource();
    	final Path path = source.getPath();
    	refreshPathNode(path, true);
    	
    }
    
    /**
     * Matches by file name alone and updates only the first root child with that name, e.g. an
     * event for /b/run.py marks whichever run.py child comes first.
     */
    private void refreshPathNode(Path absolutePath, boolean needSave) {
    	Path path = absolutePath.getFileName();
    	LOG.debug("received edition event from code editor for path: {}", absolutePath);
    	ObservableList<TreeItem<PathNode>> children = getRoot().getChildren();
    	for (TreeItem<PathNode> item : children) {
			PathNode pathNode = item.getValue();
			if(pathNode.getPath().getFileName().equals(path)) {
				pathNode.setNeedsSave(needSave);
				break;
			}
		}
    	// refresh() rebuilds the visible cells, so their item listener reapplies the to-be-saved
    	// pseudo-class from the changed flag.
    	tree.refresh();

    }

	/**
	 * Tree item value: wraps one path with an unsaved flag and reports local-only or remote-only
	 * state when the path is a PathBrowser.ScriptPath.
	 */
	public final static class PathNode extends Node {
		private final Path path;
		private final BooleanProperty typeNode;
        private boolean needSave = false;

		PathNode(final Path path) {
			this.path = path;
			// The type property starts from isRemote(); cells watch it through the weak listener.
			this.typeNode = new SimpleBooleanProperty(isRemote());
		}
		
		/**
		 * A path that is not a ScriptPath counts as local here and as remote in isRemote, so both
		 * flags are true for it.
		 */
		public boolean isLocal() {
			boolean isLocal = true;
	        if( PathBrowser.ScriptPath.class.isAssignableFrom(path.getClass())) {
	            isLocal  = PathBrowser.ScriptPath.class.cast(path).isLocalOnly();
	        }			
	        return isLocal;
		}
		
		public boolean isRemote() {
			boolean isRemote = true;
	        if( PathBrowser.ScriptPath.class.isAssignableFrom(path.getClass())) {
	            isRemote  = PathBrowser.ScriptPath.class.cast(path).isRemoteOnly();
	        }			
	        return isRemote;
		}
		
		public void setNeedsSave(boolean needSave) {
	        this.needSave = needSave;
	        
		}
		
		public boolean needsSave() {
			return this.needSave;
		}
	    
		public Path getPath() {
			return path;
		}
		
		public Property nodeTypeProperty() {
			return this.typeNode;
		}
	}
	
	/**
	 * Row renderer: keeps pseudo-classes in step with the current item, picks the folder or file
	 * context menu, and supports in-place renaming through a text field.
	 */
	private class ScriptFileTreeCell extends TreeCell<PathNode>
	{
		private final ContextMenu folderMenu;
		private final ContextMenu fileMenu;
		private TextField textField;


		public ScriptFileTreeCell() {
			super();
            this.getStyleClass().add("script-tree-cell");
            
            // Cells are reused for different items, so the weak listener moves from the old node
            // to the new one and pseudo-classes follow the new node, or are all cleared when the
            // cell is emptied.
            itemProperty().addListener((obs, oldVal, newVal) ->
            {
                if( oldVal != null ) {
                    // remove old listener
                    oldVal.nodeTypeProperty().removeListener(weakListener);
                }
                if( newVal != null ) {
                    // rebind new value
                    newVal.nodeTypeProperty().addListener(weakListener);
                    
                    pseudoClassStateChanged(REMOTE, newVal.isRemote());
                    pseudoClassStateChanged(LOCAL, newVal.isLocal());
                    pseudoClassStateChanged(TO_BE_SAVED, newVal.needsSave());
                } else {
                    // reset pseudo classes
                    pseudoClassStateChanged(REMOTE, false);
                    pseudoClassStateChanged(LOCAL, false);
                    pseudoClassStateChanged(TO_BE_SAVED, false);
                }
            });

			// The folder menu holds one item, Add script; the file menu gathers the actions on the
			// selected script.
			folderMenu = new ContextMenu();
			fileMenu = new ContextMenu();

			MenuItem addMenuItemFolder = new MenuItem("_Add script");
			folderMenu.getItems().add(addMenuItemFolder);
			addMenuItemFolder.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {
	                newScript();
				}
			});

	
			// Adding from a file row also creates the script under the browser root, not beside
			// the clicked file.
			MenuItem addMenuItem = new MenuItem("_Add script");
			fileMenu.getItems().add(addMenuItem);
			addMenuItem.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {
	                newScript();
				}
			});

			MenuItem editMenuItem = new MenuItem("_Edit script");
			fileMenu.getItems().add(editMenuItem);
			editMenuItem.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {
	                editScript();
				}
			});


			MenuItem mainMenuItem = new MenuItem("Set _main");
			fileMenu.getItems().add(mainMenuItem);
			mainMenuItem.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {
	                setMainScript();
				}
			});

			MenuItem renameMenuItem = new MenuItem("_Rename script");
			fileMenu.getItems().add(renameMenuItem);
			renameMenuItem.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {
	                renameScript();
				}
			});
			
			MenuItem saveMenuItem = new MenuItem("_Save script");
			fileMenu.getItems().add(saveMenuItem);
			saveMenuItem.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {
	                saveScript();
				}
			});
			

			MenuItem deleteMenuItem = new MenuItem("_Delete script");
			fileMenu.getItems().add(deleteMenuItem);
			deleteMenuItem.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {
	                deleteScript();
				}
			});
			
			MenuItem duplicateMenuItem = new MenuItem("D_uplicate script");
			fileMenu.getItems().add(duplicateMenuItem);
			duplicateMenuItem.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {
	                duplicateScript();
				}
			});
			
			// Copy records a COPY selection; Paste acts on whichever cut or copy was recorded
			// last.
			MenuItem copyMenuItem = new MenuItem("Copy");
			copyMenuItem.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {
	                copyScript();
				}
			});
			
			MenuItem cutMenuItem = new MenuItem("Cut");
			cutMenuItem.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {
	                cutScript();
				}
			});
			MenuItem pasteMenuItem = new MenuItem("Paste");
			pasteMenuItem.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {
	                pasteScript();
				}
			});
		}


		/**
		 * The text field is created once per cell and reused; each edit starts with the whole name
		 * selected.
		 */
		@Override
		public void startEdit() {
			super.startEdit();
			
			if (textField == null) {
				createTextField();
			}
			setText(null);
			setGraphic(textField);
			textField.selectAll();
		}

		/**
		 * Puts back the file name and the tree item's icon in place of the text field.
		 */
		@Override
		public void cancelEdit() {
			super.cancelEdit();

			setText(getString());
			setGraphic(getTreeItem().getGraphic());
		}
		
		/**
		 * Enter commits a new PathNode in the same folder with the typed name and Escape cancels;
		 * the committed node wraps a plain Path, so it reports both local and remote.
		 */
		private void createTextField() {
			textField = new TextField(getString());
			textField.setOnKeyReleased(new EventHandler<KeyEvent>() {

				@Override
				public void handle(KeyEvent keyEvent) {
					if (keyEvent.getCode() == KeyCode.ENTER) {
                        final Path path = getItem().getPath().getParent().resolve(textField.getText());
						commitEdit(new PathNode(path));
					} else if (keyEvent.getCode() == KeyCode.ESCAPE) {
						cancelEdit();
					}
				}
			});
		}

		/**
		 * Empty text when the cell has no item, otherwise the file name only.
		 */
		private String getString() {
			return getItem() == null ? "" : getItem().getPath().getFileName().toString();
		}		

		/**
		 * Non-leaf items, i.e. the root once it has children, get the folder menu and lose the
		 * script-tree-cell class; leaves get the class back because a reused cell may have lost
		 * it. With no paths the root has no children, counts as a leaf and gets the file menu.
		 */
		@Override
		protected void updateItem(PathNode item, boolean empty) {
			super.updateItem(item, empty);

			if (!empty) {
				String tooltipText = item.getPath().toString();
				String text = item.getPath().getFileName().toString();
				
				setText(text);
				setGraphic(getTreeItem().getGraphic());
				
                if( !getTreeItem().isLeaf() ) {
                    getStyleClass().removeAll("script-tree-cell");
					setContextMenu(folderMenu);
           			
				} else {
					if( !getStyleClass().contains("script-tree-cell") ) {
						getStyleClass().add("script-tree-cell");
					}
					setContextMenu(fileMenu);
					
					Tooltip tooltip = new Tooltip();
					
					// Remote is tested first, so a plain Path, which reports both flags, gets the
					// remote text.
					if(item.isRemote()) {
						tooltipText = tooltipText + "\nInstalled on server but not yet on your computer...\nEdit to download locally.";
					} else if(item.isLocal()) {
						tooltipText = tooltipText + "\nCreated on your computer but not yet submited to server...\nSubmit to upload on server.";
					} 
					tooltip.setText(tooltipText);
					setTooltip(tooltip);		            
					
					
				}
			} else {
				// Empty rows clear text, tooltip and icon so a reused cell shows nothing from its
				// previous item.
				setText(null);
				setTooltip(null);
				setGraphic(null);
			}
		}
	}


}
