/*
 * Maps one row of the recipe table to an object with its pipeline, instrument, executable and
 * person links, several child collections it owns, and a link table to workspaces, and also
 * exposes it as XML. Besides the stored columns it carries three values kept only in memory but
 * exported to XML: script contents keyed by file name, a commit id string and an ExecutableRecipe.
 * setScriptCodes reads script contents from disk and uses getPath, so a pipeline must be set
 * before calling it. Identity, equality and hashing depend on the id alone.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import fr.torsator.ipag.sphere.jpa.util.EntityHandler;
import fr.torsator.ipag.sphere.object.ScriptCode;
import fr.torsator.ipag.sphere.object.recipe.ExecutableRecipe;

import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * representation of a pipeline recipe in class form. Also holds transient
 * script codes, the git commit id and the executable recipe.
 *
 */
@Entity
@Table(name = "recipe", indexes = {@Index(name = "fk_recipe_instrument1_idx", columnList = "instrument_id"),
    @Index(name = "fk_recipe_person1_idx", columnList = "person_id"),
    @Index(name = "fk_recipe_pipeline1_idx", columnList = "pipeline_id"),
    @Index(name = "fk_recipe_executable1_idx", columnList = "executable_id"),
    @Index(name = "uq_recipe_name_pipeline_id", columnList = "name, pipeline_id", unique = true)})
@XmlRootElement
@NamedQueries({
    // Each query filters one column by exact equality with a named parameter; findByIsHidden
    // compares the stored text, so callers pass a string such as "true", not a boolean.
    @NamedQuery(name = "Recipe.findAll", query = "SELECT r FROM Recipe r")
    , @NamedQuery(name = "Recipe.findById", query = "SELECT r FROM Recipe r WHERE r.id = :id")
    , @NamedQuery(name = "Recipe.findByName", query = "SELECT r FROM Recipe r WHERE r.name = :name")
    , @NamedQuery(name = "Recipe.findByDate", query = "SELECT r FROM Recipe r WHERE r.date = :date")
    , @NamedQuery(name = "Recipe.findByIsHidden", query = "SELECT r FROM Recipe r WHERE r.isHidden = :isHidden")
    , @NamedQuery(name = "Recipe.findByShortDescription", query = "SELECT r FROM Recipe r WHERE r.shortDescription = :shortDescription")
    , @NamedQuery(name = "Recipe.findBySynopsis", query = "SELECT r FROM Recipe r WHERE r.synopsis = :synopsis")
    , @NamedQuery(name = "Recipe.findByLicense", query = "SELECT r FROM Recipe r WHERE r.license = :license")})
public class Recipe implements Serializable, SphereEntity {

    // Owning side of the recipe-workspace many-to-many: changes to this collection are what JPA
    // writes to workspace_recipe. It stays null until it is set or until addWorkspace or
    // removeWorkspace installs an empty HashSet.
    @JoinTable(name = "workspace_recipe", joinColumns = @JoinColumn(name = "recipe_id", referencedColumnName = "id"), inverseJoinColumns = @JoinColumn(name = "workspace_id", referencedColumnName = "id"))
    @ManyToMany
    private Collection<Workspace> workspaceCollection;

    // Used only by setScriptCodes, to report a script that could not be read.
    private static final Logger LOG = LoggerFactory.getLogger(Recipe.class);

    private static final long serialVersionUID = 1L;

    // The database assigns this value on insert as an identity column. Until then it keeps what a
    // constructor gave it: null, -1 or 0.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;

    @Basic(optional = false)
    @Column(name = "name")
    private String name;

    @Column(name = "date")
    @Temporal(TemporalType.DATE)
    private Date date;

    // Stored as text rather than as a boolean column; isHidden() converts it.
    @Basic(optional = false)
    @Column(name = "is_hidden")
    private String isHidden;

    @Column(name = "short_description")
    private String shortDescription;

    @Lob
    @Column(name = "description")
    private String description;

    @Column(name = "synopsis")
    private String synopsis;

    @Column(name = "license")
    private String license;

    @Lob
    @Column(name = "raw_man_page")
    private String rawManPage;

    // This and the other one-to-many collections below cascade every operation, so persisting,
    // merging or removing a recipe does the same to its children. Each child holds the foreign key
    // in the field named by mappedBy.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "recipeId")
    private Collection<RecipeKeyword> recipeKeywordCollection;

    @JoinColumn(name = "executable_id", referencedColumnName = "id")
    @ManyToOne
    private Executable executableId;

    // A required link (optional = false), as is pipelineId; only the pipeline-and-instrument
    // constructor sets both.
    @JoinColumn(name = "instrument_id", referencedColumnName = "id")
    @ManyToOne(optional = false)
    private Instrument instrumentId;

    @JoinColumn(name = "person_id", referencedColumnName = "id")
    @ManyToOne
    private Person personId;

    @JoinColumn(name = "pipeline_id", referencedColumnName = "id")
    @ManyToOne(optional = false)
    private Pipeline pipelineId;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "recipe")
    private Collection<PerfRecipe> perfRecipeCollection;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "recipeId")
    private Collection<Preset> presetCollection;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "recipeId")
    private Collection<Parameter> parameterCollection;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "recipeId")
    private Collection<Process> processCollection;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "recipeId")
    private Collection<WorkflowRecipe> workflowRecipeCollection;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "recipeId")
    private Collection<RecipeFrame> recipeFrameCollection;

    // This field and the next two are @Transient: they are never stored, yet their annotated
    // getters export them to XML.
    @Transient
    private ExecutableRecipe executableRecipe;

    // Initialised here so that every constructor starts with an empty map and no method has to
    // check for null.
    @Transient
    private Map<String, ScriptCode> scriptCodes = new HashMap<>();

    @Transient
    private String gitCommitId;

    public Recipe() {
    }

    // Every constructor except the no-argument one ends up here.
    public Recipe(Integer id) {
        this();
        this.id = id;
    }

    public Recipe(Integer id, String name, String isHidden) {
        this(id, name);
        this.isHidden = isHidden;
    }

    private Recipe(Integer id, String name) {
        this(id);
        this.name = name;
    }

    // Uses id -1 rather than null. Because equals and hashCode look only at the id, all recipes
    // built this way are equal to each other and hash to -1 until the database assigns a real id.
    public Recipe(Pipeline pipeline, Instrument instrument, String name) {
        this(-1, name);
        this.pipelineId = pipeline;
        this.instrumentId = instrument;
    }

    public Recipe(Integer id, Pipeline pipeline, String name) {
        this(id, name);
        this.pipelineId = pipeline;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getIsHidden() {
        return isHidden;
    }

    // Converts the text flag with Boolean.parseBoolean: "true" in any letter case gives true,
    // while null, "1" or "yes" give false.
    boolean isHidden() {
        return Boolean.parseBoolean(isHidden);
    }

    public void setIsHidden(String isHidden) {
        this.isHidden = isHidden;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    @XmlTransient
    public String getRawManPage() {
        return rawManPage;
    }

    public void setRawManPage(String rawManPage) {
        this.rawManPage = rawManPage;
    }

    @XmlTransient
    public Collection<RecipeKeyword> getRecipeKeywordCollection() {
        return recipeKeywordCollection;
    }

    public void setRecipeKeywordCollection(Collection<RecipeKeyword> recipeKeywordCollection) {
        this.recipeKeywordCollection = recipeKeywordCollection;
    }

    public Executable getExecutableId() {
        return executableId;
    }

    public void setExecutableId(Executable executableId) {
        this.executableId = executableId;
    }

    public Instrument getInstrumentId() {
        return instrumentId;
    }

    public void setInstrumentId(Instrument instrumentId) {
        this.instrumentId = instrumentId;
    }

    public Person getPersonId() {
        return personId;
    }

    public void setPersonId(Person personId) {
        this.personId = personId;
    }

    public Pipeline getPipelineId() {
        return pipelineId;
    }

    public void setPipelineId(Pipeline pipelineId) {
        this.pipelineId = pipelineId;
    }

    // Delegates to the pipeline, so it throws NullPointerException when no pipeline is set.
    protected boolean isDeprecated() {
        return getPipelineId().isDeprecated();
    }

    @XmlTransient
    public Collection<PerfRecipe> getPerfRecipeCollection() {
        return perfRecipeCollection;
    }

    public void setPerfRecipeCollection(Collection<PerfRecipe> perfRecipeCollection) {
        this.perfRecipeCollection = perfRecipeCollection;
    }

    // Unlike most collections here, this one is not marked @XmlTransient, so presets appear in the
    // XML; the same holds for workflowRecipeCollection.
    public Collection<Preset> getPresetCollection() {
        return presetCollection;
    }

    public void setPresetCollection(Collection<Preset> presetCollection) {
        this.presetCollection = presetCollection;
    }

    @XmlTransient
    public Collection<Parameter> getParameterCollection() {
        return parameterCollection;
    }

    public void setParameterCollection(Collection<Parameter> parameterCollection) {
        this.parameterCollection = parameterCollection;
    }

    @XmlTransient
    public Collection<Process> getProcessCollection() {
        return processCollection;
    }

    public void setProcessCollection(Collection<Process> processCollection) {
        this.processCollection = processCollection;
    }

    public Collection<WorkflowRecipe> getWorkflowRecipeCollection() {
        return workflowRecipeCollection;
    }

    public void setWorkflowRecipeCollection(Collection<WorkflowRecipe> workflowRecipeCollection) {
        this.workflowRecipeCollection = workflowRecipeCollection;
    }

    @XmlTransient
    public Collection<RecipeFrame> getRecipeFrameCollection() {
        return recipeFrameCollection;
    }

    public void setRecipeFrameCollection(Collection<RecipeFrame> recipeFrameCollection) {
        this.recipeFrameCollection = recipeFrameCollection;
    }

    // Built from the id alone to stay consistent with equals: id 42 gives 42, and a null id gives
    // 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Recipe)) {
            return false;
        }
        Recipe other = (Recipe) object;
        // Two recipes match when both ids are null or both are equal Integers, so a recipe with id
        // 3 never equals one whose id is null.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @XmlTransient
    public Collection<Workspace> getWorkspaceCollection() {
        return workspaceCollection;
    }

    public void setWorkspaceCollection(Collection<Workspace> workspaceCollection) {
        this.workspaceCollection = workspaceCollection;
    }

    // Installs an empty HashSet if the collection is null, then adds w only if it is absent. It
    // returns true only when w was newly added and false for a duplicate; the Workspace side is
    // not updated here.
    public boolean addWorkspace(Workspace w) {
        Collection<Workspace> workspaces = getWorkspaceCollection();
        if (workspaces == null) {
            workspaces = new HashSet<>();
            setWorkspaceCollection(workspaces);
        }
        boolean added = false;
        if (!workspaces.contains(w)) {
            added = workspaces.add(w);
        }
        return added;
    }

    // Returns true only if w was present; on a null collection it first installs an empty set, so
    // the result is false.
    public boolean removeWorkspace(Workspace w) {
        Collection<Workspace> workspaces = getWorkspaceCollection();
        if (workspaces == null) {
            workspaces = new HashSet<>();
            setWorkspaceCollection(workspaces);
        }
        boolean removed = workspaces.remove(w);
        return removed;
    }

    @Override
    public <E extends SphereEntity> boolean add(E child) {
        // a recipe has nothing to do with a child
        return false;
    }

    @Override
    public <E extends SphereEntity> boolean remove(E child) {
        // a recipe has nothing to do with a child
        return false;
    }

    @XmlElement(name = "script_codes")
    @XmlJavaTypeAdapter(EntityHandler.ScriptCodeMapAdapter.class)
    public Map<String, ScriptCode> getScriptCodes() {
        return scriptCodes;
    }

    // Looks up by path.toString(), while setScriptCodes(Collection) keys entries by bare file
    // name. So Path.of("run.sh") finds the entry read from /x/run.sh, but the full path does not.
    public ScriptCode getScriptCode(Path path) {
        return scriptCodes.get(path.toString());
    }

    // Replaces the map: it is cleared first, then each file is read and stored under its file
    // name. getPath() runs before the loop, so a pipeline must be set even for an empty
    // collection. Two inputs with the same file name from different folders leave only the later
    // one.
    public void setScriptCodes(Collection<? extends Path> localScriptPathes) {
        scriptCodes.clear();
        Path p;
        Path relativeScriptPath = getPath();
        for (Iterator<? extends Path> it = localScriptPathes.iterator(); it.hasNext();) {
            p = it.next();
            // Only the log message uses this pipelineVersion/name/fileName path. A file that fails
            // to read is logged and skipped, and the remaining files are still processed.
            relativeScriptPath = getPath().resolve(p.getFileName());
            try {
                ScriptCode code = readScriptContent(p);
                setScriptCode(p.getFileName(), code);
            } catch (Exception ex) {
                LOG.error("unexpected error when setting {} recipe script code {}: {}", getPath(), relativeScriptPath, ex.getMessage(), ex);
            }
        }
    }

    // Merges rather than replaces: the map is not cleared, so keys absent from codes stay and
    // matching keys are overwritten.
    public void setScriptCodes(Map<String, ScriptCode> codes) {
        Map.Entry<String, ScriptCode> e;
        for (Iterator<Map.Entry<String, ScriptCode>> it = codes.entrySet().iterator(); it.hasNext();) {
            e = it.next();
            setScriptCode(e.getKey().toString(), e.getValue());
        }
    }

    public void setScriptCode(Path path, ScriptCode code) {
        setScriptCode(path.toString(), code);
    }

    // A later put for the same key overwrites the earlier one; the Path overload arrives here
    // through toString().
    public void setScriptCode(String path, ScriptCode code) {
        scriptCodes.put(path, code);
    }

    @XmlElement(name = "git_commit_id")
    public String getGitCommitId() {
        return gitCommitId;
    }

    @XmlElement(name = "executable_recipe")
    public ExecutableRecipe getExecutableRecipe() {
        return executableRecipe;
    }

    public void setExecutableRecipe(ExecutableRecipe executableRecipe) {
        this.executableRecipe = executableRecipe;
    }

    public void setGitCommitId(String gitCommitId) {
        this.gitCommitId = gitCommitId;
    }

    // Builds the relative path pipelineVersion/name: version "v1" and name "flat" give v1/flat. It
    // throws NullPointerException when no pipeline is set, as with NEW_RECIPE.
    public Path getPath() {
        return Path.of(pipelineId.getVersion(), name);
    }

    @Override
    public String toString() {
        // Prints "-" for a missing pipeline, so NEW_RECIPE prints as -/new_recipe (0); a null id
        // prints as null.
        return String.format("%s/%s (%s)", getPipelineId() == null ? "-" : getPipelineId().getVersion(), getName(), getId());
    }

    // A single shared static instance with id 0, name new_recipe, and no pipeline or hidden flag.
    // A setter called on it changes what every user of the constant sees.
    public static final Recipe NEW_RECIPE = new Recipe(0, "new_recipe");

    // For a symbolic link, the content is the link's target path as text rather than the target's
    // bytes, and the flag is set; Files.isSymbolicLink does not follow the link. Otherwise the
    // whole file is read as UTF-8. Relative paths resolve against the working directory, and I/O
    // errors propagate to setScriptCodes, which logs them.
    private ScriptCode readScriptContent(Path scriptPath) throws Exception {
        boolean isSymbolicLink = false;
        String content = "";
        Path absoluteScriptPath = scriptPath.toAbsolutePath();
        if (Files.isSymbolicLink(absoluteScriptPath)) {
            isSymbolicLink = true;
            Path readSymbolicLink = Files.readSymbolicLink(absoluteScriptPath);
            content = readSymbolicLink.toString();
        } else {
            try (InputStream in = Files.newInputStream(absoluteScriptPath);) {
                content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new ScriptCode(isSymbolicLink, content);
    }

}
