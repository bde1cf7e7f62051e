/*
 * A JPA entity for workspace_group, a tree of named groups. Each group holds workspaces and child
 * groups and is shared with users. A group can come from the database or be built from a list of
 * SimpleBean responses, which fill the id, the flags and the shared users. getTopParentId walks
 * the parentId chain lazily and caches the result in a transient field. The file and process
 * counts add up the workspaces that WorkspaceGroups gathers for the group. add and remove dispatch
 * on the child's exact class to one of the two child collections. Identity, hashing and equality
 * rest on the id alone.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.api.Filterable;
import fr.torsator.ipag.sphere.common.util.SphereStringUtils;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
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
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "workspace_group")
@XmlRootElement
@NamedQueries({
		@NamedQuery(name = "WorkspaceGroup.findAll", query = "SELECT w FROM WorkspaceGroup w"),
		@NamedQuery(name = "WorkspaceGroup.findById", query = "SELECT w FROM WorkspaceGroup w WHERE w.id = :id"),
		@NamedQuery(name = "WorkspaceGroup.findByName", query = "SELECT w FROM WorkspaceGroup w WHERE w.name = :name"),
		@NamedQuery(name = "WorkspaceGroup.findByCreationDate", query = "SELECT w FROM WorkspaceGroup w WHERE w.creationDate = :creationDate"),
		@NamedQuery(name = "WorkspaceGroup.findByAutoImport", query = "SELECT w FROM WorkspaceGroup w WHERE w.autoImport = :autoImport"),
		@NamedQuery(name = "WorkspaceGroup.findByIsPublic", query = "SELECT w FROM WorkspaceGroup w WHERE w.isPublic = :isPublic") })
public class WorkspaceGroup implements Serializable, InfoProvider, SphereEntity,
		Sharable, Cloneable, Owned, Filterable {
	// Logs at debug level only: once when an author is missing and once when clone fails.
	private static final Logger LOG = LoggerFactory
			.getLogger(WorkspaceGroup.class);

	private static final long serialVersionUID = 1L;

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
	@Basic(optional = false)
	@Column(name = "auto_import")
	private boolean autoImport;
	@Basic(optional = false)
	@Column(name = "is_public")
	private boolean isPublic;
	@Lob
	@Column(name = "comments")
	private String comments;
	// Inverse side: the relation is owned by Workspace.workspaceGroupCollection, so changes made
	// only to this collection are not written to the database.
	@ManyToMany(mappedBy = "workspaceGroupCollection")
	private Collection<Workspace> workspaceCollection;
	@ManyToMany(mappedBy = "workspaceGroupCollection")
	private Collection<User> userCollection;
	@JoinColumn(name = "author_id", referencedColumnName = "id")
	@ManyToOne(optional = false)
	private User authorId;
	// Children of this group; the inverse of parentId, so a child is persisted under this group
	// only when its own parentId is set.
	@OneToMany(mappedBy = "parentId")
	private Collection<WorkspaceGroup> workspaceGroupCollection;
	@JoinColumn(name = "parent_id", referencedColumnName = "id")
	@ManyToOne
	private WorkspaceGroup parentId;

	// ADDITIONAL ATTRIBUTES
	@Transient
	private int topParentId;
	// Transient flag: true for the no-arg constructor, id > 0 for the id-based constructors, or
	// the value passed in explicitly.
	@Transient
	private boolean isManaged;

	/** Unique identity of the default workgroup. */
	public static final int DEFAULT_WORKGROUP_ID = 1;

	// This resolves to the (Integer, String) constructor with a null name, because null cannot
	// become the private constructor's int. The result has id 1, no name, isManaged true, and a
	// top parent that is not yet computed.
	protected static final WorkspaceGroup DEFAULT_WORKSPACE_GROUP = new WorkspaceGroup(
			DEFAULT_WORKGROUP_ID, null);

	private static final String TO_STRING_PATTERN = "WorkspaceGroup %s:%s";

	/**
	 * @param id
	 * @param topParentId
	 */
	private WorkspaceGroup(final Integer id,
			final int topParentId) {
		// Delegates to the id constructor so that isManaged is derived, then presets topParentId
		// so that getTopParentId returns it without walking any parents.
		this(id);
		this.topParentId = topParentId;
	}

	/**
	 * @return the topParentId
	 */
	public int getTopParentId() {
		// lazy loading
		if (this.topParentId == 0) {
			// 0 means "not computed". Example: C's parent is B, B's parent is A (id 5), and A has
			// no parent. C recurses into B, B finds that A has no parent and caches 5, and C
			// caches 5 too. A group with no parent gets 1, not its own id. The cached value is not
			// refreshed if parents change later.
			if (hasNoParent()) {
				// group w/out parent falls back to the default group
				topParentId = DEFAULT_WORKGROUP_ID;
			}
			else {
				WorkspaceGroup parent = getParentId();
				if (parent.hasNoParent()) {
					// a parent w/out parent is the top parent
					topParentId = parent.getId();
				}
				else {
					topParentId = getParentId().getTopParentId();
				}
			}
		}
		return this.topParentId;
	}

	/**
	 * @return true, if this group has no parent
	 */
	private boolean hasNoParent() {
		return getParentId() == null;
	}

	/**
	 * @return true, if this is the default group
	 */
	public boolean isDefault() {
		// Unboxes id, so the id must not be null.
		return this.id == DEFAULT_WORKGROUP_ID;
	}

	/**
	 * set top parent id equals current id
	 */
	public void resetTopParentId() {
		// Unlike the lazy rule in getTopParentId, this makes the group its own top, and it
		// requires a non-null id because of unboxing.
		this.topParentId = getId();
	}

	public WorkspaceGroup() {
		this.topParentId = 0;
		this.isManaged = true;
	}

	public WorkspaceGroup(Integer id) {
		this.id = id;
		// Unboxing in the comparison requires a non-null id; ids of 0 or below mark the group as
		// not managed.
		this.isManaged = id > 0;
		this.topParentId = 0;
	}

	// Only "info" beans (id, name, public and auto-import flags) and "shared_user" beans (users)
	// are read. Other tags are ignored, and a later bean with the same tag overrides an earlier one.
	public WorkspaceGroup(List<SimpleBean> response) {
		// Starts from the no-arg state, so a group parsed from a response counts as managed.
		this();
		for (SimpleBean sBean : response) {
			if (sBean.getString().equals("info")) {
				init(sBean);
			}
			else if (sBean.getString().equals("shared_user")) {
				initUsers(sBean);
			}
		}
	}

	public WorkspaceGroup(Integer id, String name) {
		this(id);
		this.name = name;
	}

	public WorkspaceGroup(Integer id, String name, boolean isManaged) {
		this(id, name);
		this.isManaged = isManaged;
	}

	public WorkspaceGroup(Integer id, String name, Date creationDate,
			boolean autoImport, boolean isPublic) {
		this(id);
		this.name = name;
		this.creationDate = creationDate;
		this.autoImport = autoImport;
		this.isPublic = isPublic;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	// Integer.valueOf throws NumberFormatException when the value is missing or not numeric, and
	// that exception propagates out of init and the list constructor.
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

	public boolean getAutoImport() {
		return autoImport;
	}

	public void setAutoImport(boolean autoImport) {
		this.autoImport = autoImport;
	}

	public boolean getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(boolean isPublic) {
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

	public Collection<Workspace> getWorkspaceCollection() {
		return workspaceCollection;
	}

	public void setWorkspaceCollection(
			Collection<Workspace> workspaceCollection) {
		this.workspaceCollection = workspaceCollection;
	}

	@Override
	public Collection<User> getUserCollection() {
		return userCollection;
	}

	@Override
	public void setUserCollection(Collection<User> userCollection) {
		this.userCollection = userCollection;
	}

	public User getAuthorId() {
		return authorId;
	}

	public void setAuthorId(User authorId) {
		this.authorId = authorId;
	}

	@XmlTransient
	public Collection<WorkspaceGroup> getWorkspaceGroupCollection() {
		return workspaceGroupCollection;
	}

	public void setWorkspaceGroupCollection(
			Collection<WorkspaceGroup> workspaceGroupCollection) {
		this.workspaceGroupCollection = workspaceGroupCollection;
	}

	public WorkspaceGroup getParentId() {
		return parentId;
	}

	public void setParentId(WorkspaceGroup parentId) {
		this.parentId = parentId;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		// Hashes on id only, so a group's hash changes when the provider assigns the generated id;
		// a group placed in a hash set before it is persisted can no longer be found there
		// afterwards.
		hash += (id != null ? id.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are
		// not set
		if (!(object instanceof WorkspaceGroup)) {
			return false;
		}
		WorkspaceGroup other = (WorkspaceGroup) object;
		// Two groups with null ids are equal, so add(WorkspaceGroup) rejects a second unsaved
		// child after the first one.
		if ((this.id == null && other.id != null)
				|| (this.id != null && !this.id.equals(other.id))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Produces text such as "WorkspaceGroup 3:Team", and "null" for a missing id or name.
		return String.format(TO_STRING_PATTERN, id, name);
	}

	public WorkspaceGroup filter(int limit, int offset) {
		final WorkspaceGroup filtered = clone();

		// TODO apply limit, offset

		return filtered;
	}

	// Interfaces implementation

	public boolean isAutoImport() {
		return getAutoImport();
	}

	@XmlTransient
	public boolean isPublic() {
		return getIsPublic();
	}

	@XmlTransient
	@Override
	public String getAuthorName() {
		// The result falls back in order: the author's display name, then the author's email if
		// the display name has no text, then "-" when there is no author at all.
		final User author = getAuthorId();
		String authorName = "-";
		if (author != null) {
			authorName = author.getDisplay();
			// export "email" if user has no display name
			if (!SphereStringUtils.hasText(authorName)) {
				authorName = author.getEmail();
			}
		} else {
			LOG.debug("unexpected null author for group " + this);
		}
		return authorName;
	}

	@Override
	@XmlTransient
	public int getFileCount() {
		// Each call fills a new set with the workspaces that
		// WorkspaceGroups.getRecursiveWorkspaces gathers for this group and then sums their file
		// counts. Because the set holds workspaces that are equal only once, a workspace reached
		// twice is counted once.
		int fileCount = 0;
		final HashSet<Workspace> recursiveWorkspaces = new HashSet<Workspace>();
		WorkspaceGroups.getRecursiveWorkspaces(this, recursiveWorkspaces);
		for (final InfoProvider w : recursiveWorkspaces) {
			fileCount += w.getFileCount();
		}
		return fileCount;
	}

	@Override
	@XmlTransient
	public int getProcessCount() {
		// Does the same gathering as getFileCount and sums process counts instead; nothing is
		// cached, so each call repeats the gathering.
		int processCount = 0;
		final HashSet<Workspace> recursiveWorkspaces = new HashSet<Workspace>();
		WorkspaceGroups.getRecursiveWorkspaces(this, recursiveWorkspaces);
		for (final InfoProvider w : recursiveWorkspaces) {
			processCount += w.getProcessCount();
		}
		return processCount;
	}

	// Keys follow the column names. "user_id" holds the User object, not its id, and user_login is
	// null when there is no author. The file and process counts are computed on each call.
	public Map<String, Object> toMap() {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", getId());
		map.put("user_id", getAuthorId());
		map.put("name", getName());
		map.put("creation_date", getCreationDate());
		map.put("auto_import", getAutoImport());
		map.put("is_public", getIsPublic());
		map.put("comments", getComments());
		map.put("user_display", getAuthorName());
		map.put("user_login", getAuthorId() != null ? getAuthorId().getLogin() : null);
		map.put("file_nb", getFileCount());
		map.put("process_nb", getProcessCount());
		return map;
	}

	public void setPublic(boolean isPublic) {
		setIsPublic(isPublic);
	}

	public boolean canPubly() {
		// TODO: add real authorization policy here
		return true;
	}

	public boolean canAutoImport() {
		// TODO: add real authorization policy here
		return true;
	}

	@Override
	public WorkspaceGroup clone() {
		WorkspaceGroup copyGroup = null;
		Object clone = null;
		try {
			// super.clone is shallow: the id, parent, author and collections are shared with the
			// original, so the copy equals the original and edits to its collections also change
			// the original's. Because this class is Cloneable, the catch branch, which would
			// return null, is not reached.
			clone = super.clone();
			copyGroup = (WorkspaceGroup) clone;

			// reseting to now for creation date
			copyGroup.setCreationDate(Calendar.getInstance().getTime());
		} catch (CloneNotSupportedException e) {
			LOG.debug(e.getMessage(), e);
		}
		return copyGroup;
	}

	@Override
	public User getOwner() {
		return getAuthorId();
	}

	/*
	 * INIT METHODS
	 */
	private void init(SimpleBean sBean) throws NumberFormatException {
		// Boolean.parseBoolean returns false for a missing or non-"true" value, so absent flags
		// become false; a missing id throws from setId before the name is set.
		Map<String, String> values = sBean.getMap();
		setId(values.get("id"));
		setName(values.get("name"));
		setIsPublic(Boolean.parseBoolean(values.get("is_public")));
		setAutoImport(Boolean.parseBoolean(values.get("auto_import")));
	}

	private void initUsers(SimpleBean sBean) {
		// Replaces any earlier user collection, so a later shared_user bean discards the users
		// from an earlier one. Each user is built from its id string alone.
		userCollection = new HashSet<User>();
		List<HashMap<String, String>> values = sBean.getMapList();
		if (values != null && values.size() > 0) {
			for (Map<String, String> map : values) {
				String tempUserId = map.get("id");
				User tempUser = new User(tempUserId);
				userCollection.add(tempUser);
			}
		}
	}

	/*
	 * SPHERE HIERARCHY OPERATIONS
	 */

	/**
	 * Add the given workspace to the current group.
	 * 
	 * @param w
	 *            the workspace to be added
	 * @return true, if the workspace (or an equals workspace) was not already
	 *         contained in the group
	 */
	private boolean add(Workspace w) {
		// Creates the collection on first use. The contains check keeps duplicates out even when a
		// collection set from outside allows them. Only this inverse side is updated, so the link
		// is persisted only if the workspace side is also updated.
		Collection<Workspace> workspaces = getWorkspaceCollection();

		if (workspaces == null) {
			workspaces = new HashSet<Workspace>();
			setWorkspaceCollection(workspaces);
		}

		boolean added = false;
		if (!workspaces.contains(w)) {
			added = workspaces.add(w);
		}
		return added;
	}

	/**
	 * Add the given workspace group to the current group.
	 * 
	 * @param w
	 *            the workspace group to be added
	 * @return true, if the group (or an equals group) was not already contained
	 *         in the group
	 */
	private boolean add(WorkspaceGroup w) {
		// Works like the workspace overload; the child's parentId is not set here, and the link is
		// persisted only through that field.
		Collection<WorkspaceGroup> workspaces = getWorkspaceGroupCollection();

		if (workspaces == null) {
			workspaces = new HashSet<WorkspaceGroup>();
			setWorkspaceGroupCollection(workspaces);
		}

		boolean added = false;
		if (!workspaces.contains(w)) {
			added = workspaces.add(w);
		}
		return added;
	}

	@Override
	public <E extends SphereEntity> boolean add(E child) {
		// Compares exact classes, so an instance of a subclass of Workspace or WorkspaceGroup
		// falls through to the IllegalArgumentException.
		final Class type = child.getClass();
		final Collection<Recipe> children = null;
		boolean added = false;

		if (type == Workspace.class) {
			added = add((Workspace) child);
		} else if (type == WorkspaceGroup.class) {
			added = add((WorkspaceGroup) child);
		} else {
			throw new IllegalArgumentException(String.format(
					"unexpected %s type for %s child to be added to %s",
					type.getCanonicalName(), child.toString(), this.toString()));
		}

		return added;
	}

	@Override
	public <E extends SphereEntity> boolean remove(E child) {
		// A collection that was never created means nothing can be removed, so the result is
		// false. Otherwise Collection.remove decides, using the child's equals.
		final Class type = child.getClass();
		Collection children = null;
		boolean removed = false;

		if (type == Workspace.class) {
			children = getWorkspaceCollection();
			if (children == null) {
				removed = false;
			} else {
				removed = children.remove(child);
			}
		} else if (type == WorkspaceGroup.class) {
			children = getWorkspaceGroupCollection();
			if (children == null) {
				removed = false;
			} else {
				removed = children.remove(child);
			}
		} else {
			throw new IllegalArgumentException(String.format(
					"unexpected %s type for %s child to be removed from %s",
					type.getCanonicalName(), child.toString(), this.toString()));
		}

		return removed;
	}

	@Override
	public boolean pass(Filter filter) {
		// The decision belongs entirely to the filter; this group only passes itself in.
		return filter.filter(this);
	}

	public boolean isManaged() {
		return isManaged;
	}

}
