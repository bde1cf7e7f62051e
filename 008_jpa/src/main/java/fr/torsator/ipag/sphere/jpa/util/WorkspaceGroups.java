/*
 * Loads workspace groups, workspaces, recipes and users through SphereJPA, flattens the group tree
 * into sets, and copies client-edited entities onto their managed database copies. Static helpers
 * walk a WorkspaceGroup's child groups depth first to gather groups, workspaces and recipes into
 * caller-supplied collections. Instance queries wrap their results in new WorkspaceGroups objects
 * that keep the SphereJPA context and lazily cache the flattened sets until setWorkspaceGroups
 * resets them. For a user, the accessible groups and workspaces are the union of shared, authored
 * and public ones, plus a virtual group with id -1 for workspaces outside every listed group and
 * one with id 1 listing them all. Merge methods load each entity by id, copy the editable fields,
 * rebuild both sides of the many-to-many links and then call merge; remove methods refresh the
 * parents afterwards.
 */
package fr.torsator.ipag.sphere.jpa.util;

import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.api.Filterable;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.User;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA.UnrecoveredEntityManagerException;
import fr.torsator.ipag.sphere.object.RecipesBean;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EntityNotFoundException;
import javax.persistence.TransactionRequiredException;
import javax.persistence.TypedQuery;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serialized to XML as a workspace_groups element whose workspace_group children come from
 * getWorkspaceGroups.
 */
@XmlRootElement(name = "workspace_groups")
public class WorkspaceGroups
{
    private static final Logger LOG = LoggerFactory.getLogger(WorkspaceGroups.class);

    /**
     * Display name of the virtual group with id -1 that addDefaultWorkspaces builds for a user's
     * workspaces that sit in none of the listed groups.
     */
    private static final String UNGROUPED_WORKSPACES_GROUP_NAME = "<ungrouped>";

    /**
     * Always-active filter that keeps only workspaces whose isRecipeWorkspace is false; pass it to
     * filter or getRecursiveWorkspaces to drop recipe workspaces.
     */
    public static final Filter<Workspace> ONLY_PROCESS_WORKSPACES_FILTER = new Filter<Workspace>() {
        @Override
        public boolean filter(Workspace w)
        {
            return !w.isRecipeWorkspace();
        }

        public boolean isActive()
        {
            return true;
        }
    };

    /**
     * Keeps groups with an id above 1, which drops both virtual groups built by
     * addDefaultWorkspaces: the ungrouped group (-1) and the default group (1) are rejected, while
     * a stored group with id 2 passes.
     */
    public static final Filter<WorkspaceGroup> USER_WORKSPACE_GROUPS_FILTER = new Filter<WorkspaceGroup>() {
        @Override
        public boolean filter(WorkspaceGroup w)
        {
            return w.getId() > 1;
        }

        public boolean isActive()
        {
            return true;
        }
    };

    /**
     * Counterpart of ONLY_PROCESS_WORKSPACES_FILTER: keeps only workspaces whose isRecipeWorkspace
     * is true.
     */
    public static final Filter<Workspace> ONLY_RECIPE_WORKSPACES_FILTER = new Filter<Workspace>() {
        @Override
        public boolean filter(Workspace w)
        {
            return w.isRecipeWorkspace();
        }

        public boolean isActive()
        {
            return true;
        }
    };

    /**
     * Shared instance returned by getInstance; it is created on the first call with that call's
     * SphereJPA, and later calls return it unchanged whatever argument they pass.
     */
    private static WorkspaceGroups INSTANCE;

    /**
     * Context for every query, refresh, merge and remove; objects built by the public constructor
     * or the JAXB constructor leave it null, so only the traversal and filter methods work on
     * them.
     */
    private SphereJPA sphereJPA;

    /**
     * Workspace groups as loaded from database. The collection is
     * usually a hierarchical linked set so all elements can be found
     * by traversing the collection and their nested elements.
     */
    private Collection<WorkspaceGroup> workspaceGroups = null;

    /**
     * Lazily filled caches for getRecursiveWorkspaces(Filter), getRecursiveRecipes() and
     * getRecursiveWorkspaceGroups(Filter); null means not yet computed, and setWorkspaceGroups
     * resets all three to null.
     */
    private Set<Workspace> allWorkspaces;
    private Set<Recipe> allRecipes;
    private Set<WorkspaceGroup> allWorkspaceGroups;

    private WorkspaceGroups(SphereJPA sphereJPA)
    {
        this.sphereJPA = sphereJPA;
    }

    // XXX for jaxb serialization only!
    private WorkspaceGroups()
    {
    }

    /**
     * Used to wrap query results so the returned object can reach the database through the same
     * SphereJPA.
     */
    private WorkspaceGroups(SphereJPA sphereJPA, Collection<WorkspaceGroup> workspaceGroups)
    {
        this(sphereJPA);
        this.workspaceGroups = workspaceGroups;
    }

    /**
     * Wraps a collection such as one received from a client for mergeToDatabase; the reference is
     * stored as given, so later changes to that collection show through this object.
     */
    public WorkspaceGroups(Collection<WorkspaceGroup> workspaceGroups)
    {
        this.workspaceGroups = workspaceGroups;
    }

    /**
     * Used by addDefaultWorkspaces to append virtual groups; whether a duplicate is rejected
     * depends on the type of the wrapped collection.
     */
    private boolean add(WorkspaceGroup g)
    {
        return workspaceGroups.add(g);
    }

    private boolean contains(WorkspaceGroup g)
    {
        return workspaceGroups.contains(g);
    }

    public WorkspaceGroup getDefaultWorkspaceGroup()
            throws UnrecoveredEntityManagerException
    {
        return getSphereJPA().getDefaultWorkspaceGroup();
    }

    @XmlElement(name = "workspace_group")
    public Collection<WorkspaceGroup> getWorkspaceGroups()
    {
        return this.workspaceGroups;
    }

    /**
     * The caches are cleared before the collection is swapped, otherwise the getRecursive methods
     * would keep returning sets built from the previous groups.
     */
    public void setWorkspaceGroups(Collection<WorkspaceGroup> workspaceGroups)
    {
        allRecipes = null;
        allWorkspaces = null;
        allWorkspaceGroups = null;
        this.workspaceGroups = workspaceGroups;
    }

    public boolean isEmpty()
    {
        return workspaceGroups.isEmpty();
    }

    public final SphereJPA getSphereJPA()
    {
        return sphereJPA;
    }

    public static final WorkspaceGroups getInstance(SphereJPA sphereJPA)
    {
        if (INSTANCE == null) {
            INSTANCE = new WorkspaceGroups(sphereJPA);
        }
        return INSTANCE;
    }

    /**
     * Returns every descendant of wg at any depth, excluding wg itself; a group with no children
     * yields an empty set.
     */
    public static Set<WorkspaceGroup> getRecursiveChildWorkspaceGroups(WorkspaceGroup wg)
    {
        Set<WorkspaceGroup> childGroups = new HashSet<WorkspaceGroup>();
        getRecursiveChildWorkspaceGroups(wg, childGroups);
        return childGroups;
    }

    /**
     * Depth-first walk: each child is added before its own children are visited, and a null child
     * collection ends that branch. Example: A with children B and C, and B with child D, fills the
     * set with B, D and C.
     */
    public static void getRecursiveChildWorkspaceGroups(WorkspaceGroup wg, Set<WorkspaceGroup> childGroups)
    {
        Collection<WorkspaceGroup> workspaceGroupCollection = wg.getWorkspaceGroupCollection();
        if (workspaceGroupCollection != null) {
            for (WorkspaceGroup g: workspaceGroupCollection) {
                childGroups.add(g);
                getRecursiveChildWorkspaceGroups(g, childGroups);
            }
        }
    }

    /**
     * Adds only the workspaces held directly by wg, not those of its descendants; a null
     * collection adds nothing.
     */
    private static void getWorkspaces(WorkspaceGroup wg, Collection<Workspace> workspaces)
    {
        Collection<Workspace> workspaceCollection = wg.getWorkspaceCollection();
        if (workspaceCollection != null) {
            for (Workspace w: workspaceCollection) {
                workspaces.add(w);
            }
        }
    }

    /**
     * Adds the workspaces of wg and of every descendant group; the target is not cleared first,
     * and with a Set target a workspace found in several of these groups appears once.
     */
    public static void getRecursiveWorkspaces(WorkspaceGroup wg, Collection<Workspace> workspaces)
    {
        Set<WorkspaceGroup> childGroups = new HashSet<WorkspaceGroup>();
        getWorkspaces(wg, workspaces);
        getRecursiveChildWorkspaceGroups(wg, childGroups);
        for (WorkspaceGroup g: childGroups) {
            getWorkspaces(g, workspaces);
        }
    }

    /**
     * Workspaces of wg's subtree are gathered into a local set first, so each workspace's recipes
     * are added once even when it sits in several groups, then all their recipe collections are
     * unioned into recipes.
     */
    public static void getRecursiveRecipes(WorkspaceGroup wg, Set<Recipe> recipes)
    {
        Set<Workspace> childWorkspaces = new HashSet<Workspace>();

        getRecursiveWorkspaces(wg, childWorkspaces);
        for (Workspace w: childWorkspaces) {
            Collection<Recipe> recipeCollection = w.getRecipeCollection();
            recipes.addAll(recipeCollection);
        }
    }

    public static void getRecursiveRecipes(WorkspaceGroups wg, Set<Recipe> recipes)
    {
        getRecursiveRecipes(wg.getWorkspaceGroups(), recipes);
    }

    void getRecursiveRecipes(Set<Recipe> recipes)
    {
        getRecursiveRecipes(this, recipes);
    }

    /**
     * Cached: the first call walks the subtree of every wrapped group; later calls return the same
     * set, including any changes callers made to it, until setWorkspaceGroups clears it.
     */
    public Set<Recipe> getRecursiveRecipes()
    {
        if (allRecipes == null) {
            allRecipes = new HashSet<Recipe>();
            getRecursiveRecipes(allRecipes);
        }
        return allRecipes;
    }

    /**
     * A null group collection adds nothing; recipes reached through several groups are kept once
     * by the Set.
     */
    public static void getRecursiveRecipes(Collection<WorkspaceGroup> wg, Set<Recipe> recipes)
    {
        if (wg != null) {
            for (WorkspaceGroup g: wg) {
                getRecursiveRecipes(g, recipes);
            }
        }
    }

    public static void getRecursiveWorkspaces(WorkspaceGroups wg, Collection<Workspace> workspaces)
    {
        getRecursiveWorkspaces(wg.getWorkspaceGroups(), workspaces);
    }

    /**
     * Same walk with no filter, so every workspace found stays in the target.
     */
    public static void getRecursiveWorkspaces(Collection<WorkspaceGroup> wg, Collection<Workspace> workspaces)
    {
        getRecursiveWorkspaces(wg, workspaces, null);
    }

    void getRecursiveWorkspaces(Set<Workspace> workspaces)
    {
        getRecursiveWorkspaces(workspaces, (Filter<Workspace>) null);
    }

    void getRecursiveWorkspaces(Set<Workspace> workspaces, Filter<Workspace> filter)
    {
        Collection<WorkspaceGroup> wg = getWorkspaceGroups();
        getRecursiveWorkspaces(wg, workspaces, filter);
    }

    /**
     * Only the first call walks the groups and applies the given filter; later calls return the
     * cached set as built by that first call, until setWorkspaceGroups resets it.
     */
    public Set<Workspace> getRecursiveWorkspaces(Filter<Workspace> filter)
    {
        if (allWorkspaces == null) {
            allWorkspaces = new HashSet<Workspace>();
            getRecursiveWorkspaces(allWorkspaces, filter);
        }
        return allWorkspaces;
    }

    /**
     * The filter runs after the walk over the whole target collection, so elements already present
     * before the call can also be removed; a null filter keeps everything.
     */
    public static void getRecursiveWorkspaces(Collection<WorkspaceGroup> wg, Collection<Workspace> workspaces, Filter<Workspace> filter)
    {
        if (wg != null) {
            for (WorkspaceGroup g: wg) {
                getRecursiveWorkspaces(g, workspaces);
            }
        }
        filter(workspaces, filter); // default filter is no filter
    }

    public static void getRecursiveWorkspaceGroups(WorkspaceGroups wg, Set<WorkspaceGroup> groups)
    {
        getRecursiveWorkspaceGroups(wg, groups, null);
    }
    
    /**
     * Collects the wrapped top-level groups and all their descendants, then drops those the filter
     * rejects; with USER_WORKSPACE_GROUPS_FILTER this removes the virtual groups with ids -1 and
     * 1.
     */
    public static void getRecursiveWorkspaceGroups(WorkspaceGroups wg, Set<WorkspaceGroup> groups, Filter<WorkspaceGroup> filter)
    {
        getRecursiveWorkspaceGroups(wg.getWorkspaceGroups(), groups);
        filter(groups, filter);
    }

    /**
     * Unlike getRecursiveChildWorkspaceGroups, each top-level group is included itself, followed
     * by its descendants; a null collection adds nothing.
     */
    public static void getRecursiveWorkspaceGroups(Collection<WorkspaceGroup> wg, Set<WorkspaceGroup> groups)
    {
        if (wg != null) {
            for (WorkspaceGroup g: wg) {
                groups.add(g);
                getRecursiveChildWorkspaceGroups(g, groups);
            }
        }
    }

    public Set<WorkspaceGroup> getRecursiveWorkspaceGroups()
    {
        return getRecursiveWorkspaceGroups(null);
    }

    /**
     * Cached like getRecursiveWorkspaces(Filter): the filter given on the first call decides the
     * content until setWorkspaceGroups resets the cache.
     */
    public Set<WorkspaceGroup> getRecursiveWorkspaceGroups(Filter<WorkspaceGroup> filter)
    {
        if (allWorkspaceGroups == null) {
            allWorkspaceGroups = new HashSet<WorkspaceGroup>();
            getRecursiveWorkspaceGroups(this, allWorkspaceGroups, filter);
        }
        return allWorkspaceGroups;
    }

    /**
     * Removes in place each element whose pass call returns false for the filter; a null filter
     * leaves the collection untouched.
     */
    public static void filter(Collection<? extends Filterable> workspaces, Filter<? extends Filterable> filter)
    {
        if (filter != null) {
            // The loop iterates over a copy so that removing from the original inside it cannot
            // throw ConcurrentModificationException.
            Collection<Filterable> tempWorkspaces = new HashSet<Filterable>(workspaces);

            for (Filterable w: tempWorkspaces) {
                if (!w.pass(filter)) {
                    workspaces.remove(w);
                }
            }
        }
    }
    
    /**
     * Returns the workspaces of wg's descendant groups, not wg's own, that the user can reach.
     * Example: wg has children B and C, the user can see B only, B holds w1 and w2, and the user
     * can reach w1 only; the result is {w1}.
     */
    public Set<Workspace> getRecursiveWorkspaces(int userId, WorkspaceGroup wg)
            throws UnrecoveredEntityManagerException
    {
        User user = getSphereJPA().find(User.class, userId);
        // The refresh reloads the user so the shared and authored collections read below reflect
        // the database.
        getSphereJPA().refresh(user);
        
        Set<Workspace> workspaces = new HashSet<Workspace>();
        WorkspaceGroups allUserGroups = getWorkspaceGroups(user);
        
        Set<WorkspaceGroup> childGroups = getRecursiveChildWorkspaceGroups(wg);
        // Keeps only the descendants that are among the user's accessible groups before their
        // workspaces are gathered.
        childGroups.retainAll(allUserGroups.getWorkspaceGroups());
        for (WorkspaceGroup g: childGroups) {
            for (Workspace w: g.getWorkspaceCollection()) {
                workspaces.add(w);
            }
        }
        
        Collection<Workspace> allUserworkspaces = getWorkspaces(user);
        // Second intersection with the user's shared, authored and public workspaces, since a
        // visible group may still hold workspaces the user cannot reach.
        workspaces.retainAll(allUserworkspaces);
        
        return workspaces;
    }

    public Collection<Workspace> getAllWorkspaces()
    {
        // Returns the raw query result, without wrapping or refresh.
        TypedQuery<Workspace> query =
                getSphereJPA().createNamedQuery(Workspace.class, "Workspace.findAll");
        return query.getResultList();
    }

    public WorkspaceGroups getAllWorkspaceGroups()
    {
        return getAllWorkspaceGroups(false);
    }

    /**
     * With flush, refreshAll runs before the query. The result list is wrapped with this SphereJPA
     * so callers get the traversal and merge methods, and each managed group in it is then
     * refreshed.
     */
    public WorkspaceGroups getAllWorkspaceGroups(boolean flush)
    {
        if (flush) {
            getSphereJPA().refreshAll();
        }

        TypedQuery<WorkspaceGroup> query =
                getSphereJPA().createNamedQuery(WorkspaceGroup.class, "WorkspaceGroup.findAll");
        Collection<WorkspaceGroup> result = query.getResultList();

        // repackaging in a WorkspaceGroups object to get the extra
        // contextual extra utility methods (and SphereJPA context)
        WorkspaceGroups resultWorkspaceGroups = new WorkspaceGroups(getSphereJPA(), result);
        resultWorkspaceGroups.refresh();
        
        return resultWorkspaceGroups;
    }

    private Collection<Workspace> getPublicWorkspaces()
    {
        // Workspace stores isPublic as a String, so the parameter is the text "true"; the
        // WorkspaceGroup query below binds a boolean instead.
        TypedQuery<Workspace> query =
                getSphereJPA().createNamedQuery(Workspace.class, "Workspace.findByIsPublic")
                        .setParameter("isPublic", "true");
        return query.getResultList();
    }

    private Collection<WorkspaceGroup> getPublicWorkspaceGroups()
    {
        TypedQuery<WorkspaceGroup> query =
                getSphereJPA().createNamedQuery(WorkspaceGroup.class, "WorkspaceGroup.findByIsPublic")
                        .setParameter("isPublic", true);
        return query.getResultList();
    }

    public WorkspaceGroups getWorkspaceGroups(int userId)
            throws UnrecoveredEntityManagerException
    {
        return getWorkspaceGroups(userId, false);
    }

    /**
     * find then refresh loads the user's current state; with flush, refreshAll runs first.
     */
    public WorkspaceGroups getWorkspaceGroups(int userId, boolean flush)
            throws UnrecoveredEntityManagerException
    {
        if (flush) {
            getSphereJPA().refreshAll();
        }

        User user = getSphereJPA().find(User.class, userId);
        getSphereJPA().refresh(user);

        return getWorkspaceGroups(user);
    }

    /**
     * Union of groups shared with the user, authored by the user and public; the HashSet keeps a
     * group once when it falls into more than one of these sources.
     */
    private WorkspaceGroups getWorkspaceGroups(User user)
    {
        Collection<WorkspaceGroup> publicWorkspaceGroups = getPublicWorkspaceGroups();

        Collection<WorkspaceGroup> sharedWorkspaceGroups = user.getWorkspaceGroupCollection();
        Collection<WorkspaceGroup> authorWorkspaceGroups = user.getWorkspaceGroupCollection1();
        Collection<WorkspaceGroup> accessibleWorkspaceGroups = new HashSet<WorkspaceGroup>();
        accessibleWorkspaceGroups.addAll(sharedWorkspaceGroups);
        accessibleWorkspaceGroups.addAll(authorWorkspaceGroups);
        accessibleWorkspaceGroups.addAll(publicWorkspaceGroups);

        // repackaging in a WorkspaceGroups object to get the extra
        // contextual extra utility methods (and SphereJPA context)
        WorkspaceGroups resultWorkspaceGroups = new WorkspaceGroups(getSphereJPA(), accessibleWorkspaceGroups);
        // The virtual groups are appended before the refresh, which then reloads each managed
        // group in the result.
        addDefaultWorkspaces(user, resultWorkspaceGroups);
        resultWorkspaceGroups.refresh();

        return resultWorkspaceGroups;
    }

    /**
     * Same union as for groups: shared, authored and public workspaces, each kept once by the
     * HashSet.
     */
    private Collection<Workspace> getWorkspaces(User user)
    {
        Collection<Workspace> publicWorkspaces = getPublicWorkspaces();

        Collection<Workspace> sharedWorkspaces = user.getWorkspaceCollection();
        Collection<Workspace> authorWorkspaces = user.getWorkspaceCollection1();
        Collection<Workspace> accessibleWorkspaces = new HashSet<Workspace>();
        accessibleWorkspaces.addAll(sharedWorkspaces);
        accessibleWorkspaces.addAll(authorWorkspaces);
        accessibleWorkspaces.addAll(publicWorkspaces);

        return accessibleWorkspaces;
    }

    /**
     * Fills rBean from the cached recursive recipe set, one entry per distinct recipe, with the
     * pipeline version taken from each recipe's pipeline; shortDescription picks the short or the
     * full text. recipesNb is set to the entries added by this call, not counting any the bean
     * already held.
     */
    public void getRecipes(RecipesBean rBean, boolean shortDescription)
    {
        Set<Recipe> recipes = getRecursiveRecipes();

        int recipesNb = 0;
        for (Recipe r: recipes) {
            RecipesBean.Recipe beanRecipe = new RecipesBean.Recipe();
            beanRecipe.setName(r.getName());
            beanRecipe.setPipeline(r.getPipelineId().getVersion());

            if (shortDescription) {
                beanRecipe.setDescription(r.getShortDescription());
            }
            else {
                beanRecipe.setDescription(r.getDescription());
            }

            rBean.getRecipes().add(beanRecipe);
            recipesNb++;
        }

        rBean.setRecipesNb(recipesNb);
    }

    /**
     * A workspace counts as ungrouped when none of its parent groups is among the groups already
     * collected. Example: the user reaches w1 in shared group G and w2 whose only group is private
     * to someone else; w2 goes to the -1 group, while the id 1 group lists both w1 and w2.
     */
    private WorkspaceGroups addDefaultWorkspaces(User user, WorkspaceGroups groups)
    {
        Collection<Workspace> userWorkspaces = getWorkspaces(user);
        Collection<Workspace> ungroupedWorkspaces = new HashSet<Workspace>();

        // assign ungrouped workspaces
        boolean isWorkspaceListed = false;
        for (Workspace w: userWorkspaces) {
            isWorkspaceListed = false;
            for (WorkspaceGroup g: w.getWorkspaceGroupCollection()) {
                // contains runs before the virtual groups are appended, so only real accessible
                // groups make a workspace count as listed.
                if (groups.contains(g)) {
                    isWorkspaceListed = true;
                    break;
                }
            }
            if (!isWorkspaceListed) {
                ungroupedWorkspaces.add(w);
            }
        }

        // add only if any ungrouped workspaces exist
        if (!ungroupedWorkspaces.isEmpty()) {
            // create a virtual group with negative id just to list
            // ungrouped workspaces
            WorkspaceGroup ungroupedGroup =
                    new WorkspaceGroup(-1, UNGROUPED_WORKSPACES_GROUP_NAME, false);
            ungroupedGroup.setWorkspaceCollection(ungroupedWorkspaces);
            // The virtual groups are only appended to the in-memory collection; nothing here
            // persists them.
            groups.add(ungroupedGroup);
        }

        // create a virtual group with id=1 just to list all workspaces
        WorkspaceGroup defaultGroup =
                new WorkspaceGroup(1, "default", false);
        // The default group reuses the user's full accessible workspace set, ungrouped workspaces
        // included.
        defaultGroup.setWorkspaceCollection(userWorkspaces);
        groups.add(defaultGroup);

        return groups;
    }

    /**
     * getSingleResult throws NoResultException when no group has that id; the refresh reloads the
     * found group so its collections match the database. getUser, getRecipe and getWorkspace below
     * follow the same pattern.
     */
    public WorkspaceGroup getWorkspaceGroup(int groupId)
    {
        TypedQuery<WorkspaceGroup> query =
                getSphereJPA().createNamedQuery(WorkspaceGroup.class, "WorkspaceGroup.findById")
                         .setParameter("id", groupId);
        WorkspaceGroup group = query.getSingleResult();
        getSphereJPA().refresh(group);

        return group;
    }

    public User getUser(int userId)
    {
        TypedQuery<User> query =
                getSphereJPA().createNamedQuery(User.class, "User.findById")
                         .setParameter("id", userId);
        User user = query.getSingleResult();
        getSphereJPA().refresh(user);

        return user;
    }

    public Recipe getRecipe(int recipeId) {
        TypedQuery<Recipe> query =
                getSphereJPA().createNamedQuery(Recipe.class, "Recipe.findById")
                         .setParameter("id", recipeId);
        Recipe recipe = query.getSingleResult();
        getSphereJPA().refresh(recipe);

        return recipe;
    }

    public Workspace getWorkspace(int workspaceId)
    {
        TypedQuery<Workspace> query =
                getSphereJPA().createNamedQuery(Workspace.class, "Workspace.findById")
                         .setParameter("id", workspaceId);
        Workspace workspace = query.getSingleResult();
        getSphereJPA().refresh(workspace);

        return workspace;
    }

    /**
     * Builds a bean with one row per group shared with the user, each row holding an empty value
     * list; authored and public groups are not counted.
     */
    public SimpleBean getWorkspaceGroupsSimpleBean(int userId)
            throws UnrecoveredEntityManagerException
    {
        SimpleBean rBean = new SimpleBean();
        rBean.setRows(new LinkedList<>());

        User user = getSphereJPA().find(User.class, userId);

        Collection<WorkspaceGroup> userWorkspaceGroups = user.getWorkspaceGroupCollection();
        for (WorkspaceGroup g: userWorkspaceGroups) {
            SimpleBean.Row row = new SimpleBean.Row();

            row.setValues(new LinkedList<>());
            rBean.getRows().add(row);
        }

        return rBean;
    }

    /**
     * Skeleton function to allow recursive copy from client data of
     * valid arbitrary database entities.
     * 
     * @param workspaceGroups
     * @return the same object, holding the merged groups
     */
    public WorkspaceGroups mergeToDatabase(WorkspaceGroups workspaceGroups)
            throws UnrecoveredEntityManagerException
    {
        // The groups are copied, the caller's collection is cleared in place, then refilled with
        // the managed group returned for each copy, so the same WorkspaceGroups object ends up
        // holding managed entities.
        Collection<WorkspaceGroup> updatedGroups = workspaceGroups.getWorkspaceGroups();
        if (updatedGroups != null) {
            Set<WorkspaceGroup> tempGroups = new HashSet<WorkspaceGroup>(updatedGroups);
            updatedGroups.clear();

            for (WorkspaceGroup g: tempGroups) {
                WorkspaceGroup mergedGroup = mergeToDatabase(g);
                updatedGroups.add(mergedGroup);
            }
        }
        else {
            // A null collection is only logged; the argument is returned unchanged.
            LOG.warn("unexpected null group collection inside workspacegroups");
        }

        return workspaceGroups;
    }

    /**
     * Only the name is copied onto the managed recipe loaded by id, and getRecipe throws if no
     * recipe has that id; the managed instance is what gets returned.
     */
    public Recipe mergeToDatabase(Recipe recipe)
            throws UnrecoveredEntityManagerException
    {
        // joins with the PC into database by getting the managed object
        // in database then by assigning the modifiable fields with new data

        // @note: undefined behaviour if recipe and its id have been changed

        Recipe managed = getRecipe(recipe.getId()); // same object if id unchanged

        String newName = recipe.getName();
        managed.setName(newName);

        // XXX no other modifiable fields?

        // create a detached proxy to provide a base for all user
        // properties within the namespace of the JPA context
        Recipe merge = getSphereJPA().merge(managed);

        return managed;
    }

    /**
     * Name and comments are copied as given, while isPublic and autoImport turn null into "false",
     * all onto the managed workspace loaded by id.
     */
    public Workspace mergeToDatabase(Workspace workspace)
            throws UnrecoveredEntityManagerException
    {
        // joins with the PC into database by getting the managed object
        // in database then by assigning the modifiable fields with new data

        // @note: undefined behaviour if workspace and its id have been changed

        Workspace managed = getWorkspace(workspace.getId()); // same object if id unchanged

        String newName = workspace.getName();
        managed.setName(newName);

        String newComments = workspace.getComments();
        managed.setComments(newComments);

        String isPublic = workspace.getIsPublic();
        managed.setIsPublic(isPublic == null ? "false" : isPublic);

        String isAutoImport = workspace.getAutoImport();
        managed.setAutoImport(isAutoImport == null ? "false" : isAutoImport);

        // type assignments to aliased collections: refresh needed to
        // keep private collections coherent (ie. adding elements to
        // symetrical collections)
        Collection<User> updatedUserCollection = workspace.getUserCollection();
        if (updatedUserCollection == null) {
            updatedUserCollection = Collections.emptySet();
        }
        // Incoming users become the new set, each linked back through addSharedWorkspace; users
        // only in the managed set are unlinked through removeSharedWorkspace. Example: managed {A,
        // B}, incoming {B, C}: the new set is {B, C} and A gets removeSharedWorkspace.
        Collection<User> managedUserCollection = managed.getUserCollection();
        HashSet<User> tempUsers = new HashSet<User>();
        for (User u: updatedUserCollection) {
            User managedUser = getUser(u.getId());
            tempUsers.add(managedUser);

            managedUser.addSharedWorkspace(managed);
        }
        // The removed set is taken from the managed collection before setUserCollection replaces
        // it, and removeAll relies on User equality to match the instances returned by getUser.
        Collection<User> deletedUserCollection = new HashSet<User>(managedUserCollection);
        deletedUserCollection.removeAll(tempUsers);
        for (User u: deletedUserCollection) {
            u.removeSharedWorkspace(managed);
        }
        managed.setUserCollection(tempUsers);

        // type assignments to aliased collections: refresh needed to
        // keep private collections coherent (ie. adding elements to
        // symetrical collections)
        Collection<Recipe> updatedRecipeCollection = workspace.getRecipeCollection();
        if (updatedRecipeCollection == null) {
            updatedRecipeCollection = Collections.emptySet();
        }
        // Same reconciliation for recipes through addWorkspace and removeWorkspace; a null
        // incoming collection empties the set and detaches every current recipe.
        Collection<Recipe> managedRecipeCollection = managed.getRecipeCollection();
        HashSet<Recipe> tempRecipes = new HashSet<Recipe>();
        for (Recipe r: updatedRecipeCollection) {
            Recipe managedRecipe = getRecipe(r.getId());
            tempRecipes.add(managedRecipe);

            managedRecipe.addWorkspace(managed);
        }
        Collection<Recipe> deletedRecipeCollection = new HashSet<Recipe>(managedRecipeCollection);
        deletedRecipeCollection.removeAll(tempRecipes);
        for (Recipe u: deletedRecipeCollection) {
            u.removeWorkspace(managed);
        }
        managed.setRecipeCollection(tempRecipes);

        // merge runs only after both sides of every link have been updated.
        getSphereJPA().merge(managed);

        return managed;
    }

    /**
     * Adds one recipe to a workspace and leaves the others in place: existing recipes are copied,
     * the managed recipe appended (the HashSet ignores it if already present), and the back link
     * set through addWorkspace before the merge.
     */
    public Recipe addRecipe(int workspaceId, int recipeId)
            throws UnrecoveredEntityManagerException
    {
        // joins with the PC into database by getting the managed object
        // in database then by adding a the recipe

        // @note: undefined behaviour if ids have been changed

        Workspace managed = getWorkspace(workspaceId); // same object if id unchanged

        // type assignments to aliased collections: refresh needed to
        // keep private collections coherent (ie. adding elements to
        // symetrical collections)
        Collection<Recipe> managedRecipeCollection = managed.getRecipeCollection();
        HashSet<Recipe> tempRecipes = new HashSet<Recipe>(managedRecipeCollection);

        Recipe managedRecipe = getRecipe(recipeId);
        tempRecipes.add(managedRecipe);
        managedRecipe.addWorkspace(managed);

        managed.setRecipeCollection(tempRecipes);

        getSphereJPA().merge(managed);

        return managedRecipe;
    }

    /**
     * Copies name, comments and the public and auto-import flags, and replaces the parent with its
     * managed copy loaded by id, or with null when the incoming group has none.
     */
    private WorkspaceGroup mergeToDatabase(WorkspaceGroup workspaceGroup)
            throws UnrecoveredEntityManagerException
    {
        // joins the entity with the PC into database by getting a
        // managed object in database then by assigning the modifiable
        // fields with the modified data

        // @note: undefined behaviour if workspace and its id have been changed

        WorkspaceGroup managedGroup = getWorkspaceGroup(workspaceGroup.getId()); // same object if id unchanged

        String newName = workspaceGroup.getName();
        managedGroup.setName(newName);

        String newComments = workspaceGroup.getComments();
        managedGroup.setComments(newComments);

        boolean isPublic = workspaceGroup.getIsPublic();
        managedGroup.setIsPublic(isPublic);

        boolean isAutoImport = workspaceGroup.getAutoImport();
        managedGroup.setAutoImport(isAutoImport);

        WorkspaceGroup managedParent = null;
        WorkspaceGroup parent = workspaceGroup.getParentId();
        if (parent != null) {
            managedParent = getWorkspaceGroup(parent.getId());
        }
        managedGroup.setParentId(managedParent);

        // type assignments to aliased collections: refresh needed to
        // keep private collections coherent (ie. adding elements to
        // symetrical collections)
        Collection<Workspace> updatedWorkspaceCollection = workspaceGroup.getWorkspaceCollection();
        if (updatedWorkspaceCollection == null) {
            updatedWorkspaceCollection = Collections.emptySet();
        }
        // Workspace reconciliation: incoming workspaces form the new set and get
        // addParentWorkspaceGroup, those only in the managed set get removeParentWorkspaceGroup;
        // the removed set is computed before setWorkspaceCollection replaces the collection.
        Collection<Workspace> managedWorkspaceCollection = managedGroup.getWorkspaceCollection();
        HashSet<Workspace> tempWorkspaces = new HashSet<Workspace>();
        for (Workspace w: updatedWorkspaceCollection) {
            Workspace managedWorkspace = getWorkspace(w.getId());
            tempWorkspaces.add(managedWorkspace);

            managedWorkspace.addParentWorkspaceGroup(managedGroup);
        }
        Collection<Workspace> deletedWorkspaceCollection = new HashSet<Workspace>(managedWorkspaceCollection);
        deletedWorkspaceCollection.removeAll(tempWorkspaces);
        for (Workspace w: deletedWorkspaceCollection) {
            w.removeParentWorkspaceGroup(managedGroup);
        }
        managedGroup.setWorkspaceCollection(tempWorkspaces);

        // type assignments to aliased collections: refresh needed to
        // keep private collections coherent (ie. adding elements to
        // symetrical collections)
        Collection<User> updatedUserCollection = workspaceGroup.getUserCollection();
        if (updatedUserCollection == null) {
            updatedUserCollection = Collections.emptySet();
        }
        // User reconciliation mirrors the workspace case, through addSharedWorkspaceGroup and
        // removeSharedWorkspaceGroup.
        Collection<User> managedUserCollection = managedGroup.getUserCollection();
        HashSet<User> tempUsers = new HashSet<User>();
        for (User u: updatedUserCollection) {
            User managedUser = getUser(u.getId());
            tempUsers.add(managedUser);

            managedUser.addSharedWorkspaceGroup(managedGroup);
        }
        Collection<User> deletedUserCollection = new HashSet<User>(managedUserCollection);
        deletedUserCollection.removeAll(tempUsers);
        for (User u: deletedUserCollection) {
            u.removeSharedWorkspaceGroup(managedGroup);
        }
        managedGroup.setUserCollection(tempUsers);

        getSphereJPA().merge(managedGroup);

        return managedGroup;
    }

    /**
     * Moves removeWG's workspaces and child groups into mergedWG, creating mergedWG's collections
     * when they are null, then removes removeWG and merges mergedWG. Only mergedWG's side of these
     * links is changed here.
     */
    public void merge(WorkspaceGroup mergedWG, WorkspaceGroup removeWG)
            throws UnrecoveredEntityManagerException
    {
        Collection<Workspace> removeWorkspaces = removeWG.getWorkspaceCollection();
        if (removeWorkspaces != null) {
            Collection<Workspace> mergeWorkspaces = mergedWG.getWorkspaceCollection();
            if (mergeWorkspaces == null) {
                mergeWorkspaces = new HashSet<Workspace>();
                mergedWG.setWorkspaceCollection(mergeWorkspaces);
            }
            mergeWorkspaces.addAll(removeWorkspaces);
        }

        Collection<WorkspaceGroup> removeGroups = removeWG.getWorkspaceGroupCollection();
        if (removeGroups != null) {
            Collection<WorkspaceGroup> mergeGroups = mergedWG.getWorkspaceGroupCollection();
            if (mergeGroups == null) {
                mergeGroups = new HashSet<WorkspaceGroup>();
                mergedWG.setWorkspaceGroupCollection(mergeGroups);
            }
            mergeGroups.addAll(removeGroups);
        }

        SphereJPA sphereJPA = getSphereJPA();
        sphereJPA.remove(removeWG);
        sphereJPA.merge(mergedWG);
    }


    public void duplicate(WorkspaceGroup mergedWG, WorkspaceGroup wg)
    {
        // TODO
    }

    protected void refresh()
    {
        refresh(false);
    }

    /**
     * With flush, refreshAll runs first. Each managed wrapped group is refreshed; a failure on one
     * group is logged at debug level and the loop goes on to the next one.
     */
    protected void refresh(boolean flush)
    {
        if (flush) {
            getSphereJPA().refreshAll();
        }

        for (WorkspaceGroup g: getWorkspaceGroups()) {
            try {
                if (g.isManaged()) {
                    getSphereJPA().refresh(g);
                }
                else {
                    LOG.debug("avoided refresh of unmanaged group "+g);
                }
            }
            catch (Throwable t) {
                // discrepancy between persisted and cached data (ie. object has
                // been persisted while inside cached structure)
                LOG.debug(t.getMessage());
            }
        }
    }

    /**
     * Looks the workspace up by id and throws EntityNotFoundException naming the id when it is
     * absent; otherwise delegates to remove(Workspace).
     */
    public void remove(int wpId)
            throws IllegalArgumentException, TransactionRequiredException, EntityNotFoundException, UnrecoveredEntityManagerException
    {
        Workspace wp = getSphereJPA().find(Workspace.class, wpId);
        if (wp == null) {
            throw new EntityNotFoundException(String.format("%s workspace not found in database", wpId));
        }
        remove(wp);
    }

    public void remove(Workspace wp)
            throws IllegalArgumentException, TransactionRequiredException, EntityNotFoundException
    {
        if (wp != null) {
            SphereJPA sphereJPA = getSphereJPA();

            // Parent groups are copied before the removal so they can still be listed afterwards,
            // then each is refreshed to reload its workspace collection from the database.
            Collection<WorkspaceGroup> parentGroups =
                    new HashSet<WorkspaceGroup>(wp.getWorkspaceGroupCollection());
            sphereJPA.remove(wp); // may notify the JPA context to invalidate user

            // refresh parent groups: removal may have changed their embedded collection
            for (WorkspaceGroup g: parentGroups) {
                sphereJPA.refresh(g);
            }
        }
        else {
            LOG.debug("null workspace as argument: nothing to remove");
        }
    }
    
    public void remove(WorkspaceGroup wpg)
            throws IllegalArgumentException, TransactionRequiredException, EntityNotFoundException
    {
        if (wpg != null) {
            SphereJPA sphereJPA = getSphereJPA();

            // The parent is read before the removal, while the group is still available, and
            // refreshed once it is gone.
            WorkspaceGroup parent = wpg.getParentId();
            sphereJPA.remove(wpg); // may notify the JPA context to invalidate user

            // refresh parent group: removal may have changed its embedded collection
            sphereJPA.refresh(parent);
        }
        else {
            LOG.debug("null workspace group as argument: nothing to remove");
        }
    }

    public void remove(Recipe recipe)
            throws IllegalArgumentException, TransactionRequiredException, EntityNotFoundException
    {
        if (recipe != null) {
            SphereJPA sphereJPA = getSphereJPA();

            // Parent workspaces are copied before the removal and refreshed after it, so their
            // recipe collections no longer list the removed recipe.
            Collection<Workspace> parentWorkspaces =
                    new HashSet<Workspace>(recipe.getWorkspaceCollection());
            sphereJPA.remove(recipe); // may notify the JPA context to invalidate user

            // refresh parent workspaces: removal may have changed their embedded collection
            for (Workspace w: parentWorkspaces) {
                sphereJPA.refresh(w);
            }
        }
        else {
            LOG.debug("null recipe as argument: nothing to remove");
        }
    }
}
