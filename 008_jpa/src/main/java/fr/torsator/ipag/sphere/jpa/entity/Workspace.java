/*
 * Maps a workspace row: its owner, name, creation date, the public and auto-import flags stored as
 * text, comments, and its links to processes, recipes, users, groups, batches, files and star
 * occurrences. An instance comes from the persistence provider, from explicit values, or from a
 * list of server items. Every constructor except the no-argument one places the default workspace
 * group in the group collection. Recipes are read through a transient set holding only the
 * non-deprecated, non-hidden ones; it is rebuilt from the mapped collection after loading and on
 * setRecipeCollection, and getRecipeCollection, add and remove all work on that set. Equality and
 * hashing rest on the id.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.api.Filterable;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.PostLoad;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "workspace")
@XmlRootElement

/**
 * The Workspace represents an object in which can be placed different
 * elements (files, processes, recipes, ...).
 *
 * The workspace is owned by one user, can be shared between users and
 * publicly accessible.
 */
@NamedQueries({
    // The flag queries compare the stored strings, so the parameter is a string such as "true"
    // rather than a boolean.
    @NamedQuery(name = "Workspace.findAll", query = "SELECT w FROM Workspace w"),
    @NamedQuery(name = "Workspace.findById", query = "SELECT w FROM Workspace w WHERE w.id = :id"),
    @NamedQuery(name = "Workspace.findByName", query = "SELECT w FROM Workspace w WHERE w.name = :name"),
    @NamedQuery(name = "Workspace.findByCreationDate", query = "SELECT w FROM Workspace w WHERE w.creationDate = :creationDate"),
    @NamedQuery(name = "Workspace.findByAutoImport", query = "SELECT w FROM Workspace w WHERE w.autoImport = :autoImport"),
    @NamedQuery(name = "Workspace.findByIsPublic", query = "SELECT w FROM Workspace w WHERE w.isPublic = :isPublic")})
public class Workspace implements Serializable, InfoProvider, SphereEntity, Sharable, Owned, Filterable {

    public final static int ALL_RECIPES_ID = 2;
    public final static int ALL_WORKSPACES_ID = 3;
    /**
     * Source of the negative ids given to temporary workspaces created by name;
     * decremented on each use.
     **/
    private static int HIDDEN_WORKSPACE_INDEX = -1;

    // Cascade ALL means persisting or removing the workspace is applied to its star occurrences
    // too.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "workspace")
    private Collection<StarOccurrence> starOccurrenceCollection;
    private static final Logger LOG = LoggerFactory.getLogger(WorkspaceGroup.class);
    // Inverse side of the recipe link: the join rows are owned by Recipe.workspaceCollection, so
    // JPA does not write changes made only here. The field is read through updateRecipes and never
    // returned directly.
    @ManyToMany(mappedBy = "workspaceCollection")
    private Collection<Recipe> recipeCollection;
    private static final long serialVersionUID = 1L;
    // Generated by the database on insert; workspaces built by name instead carry a negative id
    // from HIDDEN_WORKSPACE_INDEX.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "name")
    private String name;
    @Basic(optional = false)
    @Column(name = "creation_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date creationDate;
    // Stored as text; isAutoImport and setAutoImport(boolean) convert between it and a boolean.
    @Basic(optional = false)
    @Column(name = "auto_import")
    private String autoImport;
    @Basic(optional = false)
    @Column(name = "is_public")
    private String isPublic;
    @Lob
    @Column(name = "comments")
    private String comments;
    @ManyToMany(mappedBy = "workspaceCollection")
    private Collection<Process> processCollection;
    // Owning side of the workspace_group_workspace join table. It starts as an empty HashSet so
    // the constructors can add the default group at once.
    @JoinTable(name = "workspace_group_workspace", joinColumns = {
        @JoinColumn(name = "workspace_id", referencedColumnName = "id")}, inverseJoinColumns = {
        @JoinColumn(name = "workspace_group_id", referencedColumnName = "id")})
    @ManyToMany
    private Collection<WorkspaceGroup> workspaceGroupCollection = new HashSet<>();
    @ManyToMany(mappedBy = "workspaceCollection")
    private Collection<User> userCollection;
    // Owner of the workspace, required by the mapping; getOwner returns it and getAuthorName
    // derives a display label from it.
    @JoinColumn(name = "user_id", referencedColumnName = "id")
    @ManyToOne(optional = false)
    private User userId;
    @OneToMany(mappedBy = "workspaceId")
    private Collection<Batch> batchCollection;
    // Cascade ALL: files are persisted and removed along with the workspace.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "workspace")
    private Collection<WorkspaceFile> workspaceFileCollection;
    // Not persisted, but written to XML as undeprecatedRecipes. updateRecipes refills it from
    // recipeCollection, and addRecipe and remove change it directly.
    @Transient
    @XmlElement(name="undeprecatedRecipes")
    private Collection<Recipe> undeprecatedRecipes = new HashSet<>();


    private static final String TO_STRING_PATTERN = "Workspace %s:%s";

    /*************************** Constructors ************************/

    /**
     * Default constructor
     */
    public Workspace() {
    }

    // The default group is added here, so the five-argument constructor, which starts with
    // this(id), inherits it.
    public Workspace(Integer id) {
        this();
        this.id = id;
        workspaceGroupCollection.add(WorkspaceGroup.DEFAULT_WORKSPACE_GROUP);
    }

    public Workspace(Integer id, String name) {
        this();
        this.id = id;
        this.name = name;
        workspaceGroupCollection.add(WorkspaceGroup.DEFAULT_WORKSPACE_GROUP);
    }

    // Post-decrement hands out the current counter, then lowers it: the first name-built workspace
    // gets id -1, the next -2, and so on, so each gets a distinct id under equals.
    public Workspace(String name) {
        this(Integer.valueOf(HIDDEN_WORKSPACE_INDEX--), name);
    }

    /**
     * Generate a Workspace object from the workspace list
     *
     * @param response
     */
    public Workspace(List<SimpleBean> response) {
        // Items tagged "info" give id, name and the public and auto-import flags, and items
        // tagged "shared_user" give the shared users. Other tags are ignored. A bean whose tag is
        // null throws NullPointerException, and a non-numeric id throws NumberFormatException.
        this();

        for (SimpleBean sBean : response) {

            if (sBean.getString().equals("info")) {
                init(sBean);
            } else if (sBean.getString().equals("shared_user")) {
                initUsers(sBean);
            }
        }
        // Done after parsing, so the default group is present whatever items the list held, even
        // when it is empty.
        workspaceGroupCollection.add(WorkspaceGroup.DEFAULT_WORKSPACE_GROUP);
    }


    public Workspace(Integer id, String name, Date creationDate,
            String autoImport, String isPublic) {
        // this(id) has already added the default group; adding the same instance again to the
        // HashSet leaves a single entry.
        this(id);
        this.name = name;
        this.creationDate = creationDate;
        this.autoImport = autoImport;
        this.isPublic = isPublic;
        workspaceGroupCollection.add(WorkspaceGroup.DEFAULT_WORKSPACE_GROUP);
    }

    // Runs after the provider loads the entity, so the filtered recipe set reflects the loaded
    // recipes; without it, getRecipeCollection would be empty for a loaded workspace.
    @PostLoad
    private void onLoad(){
        updateRecipes();
    }


    /*************************** Getters/Setters **********************/
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    // Integer.valueOf throws NumberFormatException for a non-numeric string and also for null, so
    // an info item without an id key fails here.
    private void setId(String id) throws NumberFormatException {
        this.id = Integer.valueOf(id);
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getAutoImport() {
        return autoImport;
    }

    public void setAutoImport(String autoImport) {
        this.autoImport = autoImport;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    @Override
    public String getComments() {
        return comments;
    }

    @Override
    public void setComments(String comments) {
        this.comments = comments;
    }

    @XmlTransient
    public Collection<Process> getProcessCollection() {
        return processCollection;
    }

    public void setProcessCollection(Collection<Process> processCollection) {
        this.processCollection = processCollection;
    }

    @XmlTransient
    public Collection<WorkspaceGroup> getWorkspaceGroupCollection() {
        return workspaceGroupCollection;
    }

    public void setWorkspaceGroupCollection(Collection<WorkspaceGroup> workspaceGroupCollection) {
        this.workspaceGroupCollection = workspaceGroupCollection;
    }

    @Override
    public Collection<User> getUserCollection() {
        return userCollection;
    }

    @Override
    public void setUserCollection(Collection<User> userCollection) {
        this.userCollection = userCollection;
    }

    public User getUserId() {
        return userId;
    }

    public void setUserId(User userId) {
        this.userId = userId;
    }

    @XmlTransient
    public Collection<Batch> getBatchCollection() {
        return batchCollection;
    }

    public void setBatchCollection(Collection<Batch> batchCollection) {
        this.batchCollection = batchCollection;
    }

    @XmlTransient
    public Collection<WorkspaceFile> getWorkspaceFileCollection() {
        return workspaceFileCollection;
    }

    public void setWorkspaceFileCollection(Collection<WorkspaceFile> workspaceFileCollection) {
        this.workspaceFileCollection = workspaceFileCollection;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Workspace)) {
            return false;
        }
        Workspace other = (Workspace) object;
        // Equality rests on the id alone: two workspaces with null ids are equal, and a null id
        // never equals a set one.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // With id 5 and name Main this gives "Workspace 5:Main"; a null id prints as "null".
        return String.format(TO_STRING_PATTERN, id, name);
    }

    /**
     * Returns {@link #getAutoImport()} as a boolean
     *
     * @return {@link #getAutoImport()} as a boolean
     */
    public boolean isAutoImport() {
        // Boolean.valueOf is true only for "true" in any letter case; null, "yes" or "1" all give
        // false.
        return Boolean.valueOf(getAutoImport());
    }

    /**
     * Returns {@link #getIsPublic()} as a boolean
     *
     * @return {@link #getIsPublic()} as a boolean
     */
    public boolean isPublic() {
        return Boolean.valueOf(getIsPublic());
    }

    @Override
    public String getAuthorName() {
        User author = getUserId();
        String authorName = "-";
        // Falls back to the e-mail when the display name fails SphereStringUtils.hasText; without
        // an owner the result is "-" and the event is only logged at debug level.
        if (author != null) {
            authorName = author.getDisplay();
            if (!SphereStringUtils.hasText(authorName)) {
                authorName = author.getEmail();
            }
        } else {
            LOG.debug("unexpected null author for workspace " + this);
        }
        return authorName;
    }

    @Override
    public int getFileCount() {
        Collection<WorkspaceFile> files = getWorkspaceFileCollection();
        // A collection not yet set counts as zero rather than throwing.
        return files == null ? 0 : files.size();
    }

    @Override
    public int getProcessCount() {
        Collection<Process> processes = getProcessCollection();
        return processes == null ? 0 : processes.size();
    }

    public void setPublic(boolean isPublic) {
        // Writes "true" or "false", which isPublic reads back unchanged.
        setIsPublic(String.valueOf(isPublic));
    }

    public boolean canPubly() {
        return true;
    }

    public void setAutoImport(boolean isAutoImport) {
        setAutoImport(String.valueOf(isAutoImport));
    }

    public boolean canAutoImport() {
        return true;
    }

    public boolean addParentWorkspaceGroup(WorkspaceGroup g) {
        Collection<WorkspaceGroup> parentGroups = getWorkspaceGroupCollection();
        // Creates the group set lazily when it is null, for example after
        // setWorkspaceGroupCollection(null).
        if(parentGroups == null) {
            parentGroups = new HashSet<>();
            setWorkspaceGroupCollection(parentGroups);
        }
        boolean added = false;
        // The contains check makes a repeated group return false without touching the collection,
        // whatever its type.
        if(!parentGroups.contains(g)) {
            added = parentGroups.add(g);
        }
        return added;
    }

    public boolean removeParentWorkspaceGroup(WorkspaceGroup g){
        Collection<WorkspaceGroup> parentGroups = getWorkspaceGroupCollection();
        if(parentGroups == null) {
            parentGroups = new HashSet<>();
            setWorkspaceGroupCollection(parentGroups);
        }
        // Returns whether g was present; removing from a lazily created empty set gives false.
        boolean removed = parentGroups.remove(g);
        return removed;
    }


    @Override
    public User getOwner() {
        return getUserId();
    }

    /**
     * Config/Update the object from the server response
     * @param sBean
     * @throws NumberFormatException
     */
    private void init(SimpleBean sBean) throws NumberFormatException {
        // Reads the keys id, name, is_public and auto_import; a missing name or flag key sets
        // null, while a missing id throws.
        Map<String, String> values = sBean.getMap();

        setId(values.get("id"));
        setName(values.get("name"));
        setIsPublic(values.get("is_public"));
        setAutoImport(values.get("auto_import"));
    }

    /**
     * Generate the collection of shared users; only their ids are set.
     *
     * @param sBean
     */
    private void initUsers(SimpleBean sBean) {
        // A fresh set replaces the previous one, so when several shared_user items appear, only
        // the last one's users remain.
        userCollection = new HashSet<>();
        List<HashMap<String, String>> values = sBean.getMapList();
        if (values != null && values.size() > 0) {
            for (Map<String, String> map : values) {
                String tempUserId = map.get("id");
                User tempUser = new User(tempUserId);
                userCollection.add(tempUser);
            }
        }
    }

    private void updateRecipes(){
        // Clearing first stops recipes that were removed from the mapped collection, or have since
        // become deprecated, from lingering; a null mapped collection leaves the set empty.
        undeprecatedRecipes.clear();
        if(recipeCollection != null)
            for(Recipe r : recipeCollection)
                if (!r.isDeprecated() && !r.isHidden())
                    undeprecatedRecipes.add(r);

    }

    public boolean isRecipeWorkspace(){
        // Counts only the filtered recipes, so a workspace whose recipes are all deprecated or
        // hidden is not a recipe workspace.
        return getRecipeCollection() != null && !getRecipeCollection().isEmpty();
    }

    /*********** Recipe Collection ************/
    /**
     * This method gets all undeprecated and non-hidden recipes
     * @return
     */
    public Collection<Recipe> getRecipeCollection() {
        // Returns the transient filtered set itself, not recipeCollection, so changes made through
        // it never reach the mapped relation.
        return undeprecatedRecipes;
    }

    public void setRecipeCollection(Collection<Recipe> recipeCollection) {
        // Stores the mapped collection and rebuilds the filtered set from it at once.
        this.recipeCollection = recipeCollection;
        updateRecipes();
    }

    public boolean addRecipe(Recipe r) {
        Collection<Recipe> recipes = getRecipeCollection();
        if(recipes == null) {
            recipes = new HashSet<>();
            setRecipeCollection(recipes);
        }
        boolean added = false;
        // A deprecated or hidden recipe is refused and the result is false; a recipe already in
        // the filtered set also gives false. Only the transient set changes, not recipeCollection.
        if(!recipes.contains(r) && !r.isDeprecated() && !r.isHidden()) {
            added = recipes.add(r);
        }
        if(!r.isDeprecated() && !r.isHidden())
            undeprecatedRecipes.add(r);
        return added;
    }

    @Override
	public <E extends SphereEntity> boolean add(E child) {
        Class<?> type = child.getClass();
        Collection<Recipe> children = null;
        boolean added = false;
        // The exact-class comparison accepts only instances whose runtime class is Recipe itself;
        // any other type, subclasses included, throws IllegalArgumentException.
        if (type == Recipe.class) {
            added = addRecipe((Recipe) child);
        } else {
            throw new IllegalArgumentException(String.format(
                    "unexpected %s type for %s child to be added to %s", type.getCanonicalName(), child.toString(), this.toString()));
        }
        return added;
    }

    @Override
	public <E extends SphereEntity> boolean remove(E child) {
        Class<?> type = child.getClass();
        boolean removed = false;
        if (type == Recipe.class) {
            Recipe r = (Recipe) child;
            Collection<Recipe> children = getRecipeCollection();
            if (children == null) {
                removed = false;
            } else {
                // Removes from the filtered set only; the result says whether the recipe was in
                // it, so a deprecated or hidden recipe reports false.
                removed = children.remove(r);
            }
            undeprecatedRecipes.remove(r);
        } else {
            throw new IllegalArgumentException(String.format(
                    "unexpected %s type for %s child to be removed from %s", type.getCanonicalName(), child.toString(), this.toString()));
        }
        return removed;
    }

    @Override
    public boolean pass(Filter filter) {
        // Delegates the decision to the filter, passing this workspace.
        return filter.filter(this);
    }

    @XmlTransient
    public Collection<StarOccurrence> getStarOccurrenceCollection() {
        return starOccurrenceCollection;
    }

    public void setStarOccurrenceCollection(Collection<StarOccurrence> starOccurrenceCollection) {
        this.starOccurrenceCollection = starOccurrenceCollection;
    }

}
