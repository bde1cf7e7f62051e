/*
 * Holds a repository status snapshot for XML output: seven lists of file paths grouped by state,
 * plus clean and uncommitted-change flags. Each setter replaces a list with a new ArrayList copied
 * from a Set and returns this, so a status is built by chaining calls. Getters return the stored
 * lists directly.
 */
package fr.torsator.ipag.sphere.jpa.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement(name = "git_status")
public class GitStatus {

    @SuppressWarnings("unused")
    private static final Logger LOG = LoggerFactory.getLogger(GitStatus.class);

    /**
     * One shared instance with the defaults below: every list empty, clean true, and no
     * uncommitted changes.
     */
    public static final GitStatus EMPTY = new GitStatus();

    /**
     * Each list starts empty, so getters and toString meet no null on a new instance.
     */
    @XmlElement(name = "added")
    private List<String> added = new ArrayList<>();

    @XmlElement(name = "changed")
    private List<String> changed = new ArrayList<>();

    @XmlElement(name = "conflicting")
    private List<String> conflicting = new ArrayList<>();

    @XmlElement(name = "missing")
    private List<String> missing = new ArrayList<>();

    @XmlElement(name = "modified")
    private List<String> modified = new ArrayList<>();

    @XmlElement(name = "removed")
    private List<String> removed = new ArrayList<>();

    @XmlElement(name = "untracked")
    private List<String> untracked = new ArrayList<>();

    /**
     * With these defaults, a new status reports clean with no uncommitted changes until the
     * setters say otherwise.
     */
    @XmlElement(name = "is_clean")
    private boolean isClean = true;

    @XmlElement(name = "has_uncommitted_changes")
    private boolean hasUncommittedChanges = false;

    public Collection<String> getAdded() {
        return added;
    }

    public Collection<String> getChanged() {
        return changed;
    }

    public Collection<String> getRemoved() {
        return removed;
    }

    public Collection<String> getMissing() {
        return missing;
    }

    public Collection<String> getModified() {
        return modified;
    }

    public Collection<String> getUntracked() {
        return untracked;
    }

    public Collection<String> getConflicting() {
        return conflicting;
    }

    public boolean isClean() {
        return isClean;
    }

    public boolean hasUncommittedChanges() {
        return hasUncommittedChanges;
    }

    /**
     * Copying from the Set means later changes to the argument do not reach this status. List
     * order is the set's iteration order.
     */
    public GitStatus setAdded(Set<String> added) {
        this.added = new ArrayList<>(added);
        return this;
    }

    public GitStatus setChanged(Set<String> changed) {
        this.changed = new ArrayList<>(changed);
        return this;
    }

    public GitStatus setRemoved(Set<String> removed) {
        this.removed = new ArrayList<>(removed);
        return this;
    }

    public GitStatus setMissing(Set<String> missing) {
        this.missing = new ArrayList<>(missing);
        return this;
    }

    public GitStatus setModified(Set<String> modified) {
        this.modified = new ArrayList<>(modified);
        return this;
    }

    public GitStatus setUntracked(Set<String> untracked) {
        this.untracked = new ArrayList<>(untracked);
        return this;
    }

    public GitStatus setConflicting(Set<String> conflicting) {
        this.conflicting = new ArrayList<>(conflicting);
        return this;
    }

    public GitStatus setClean(boolean isClean) {
        this.isClean = isClean;
        return this;
    }

    public GitStatus setUncommittedChanges(boolean hasUncommittedChanges) {
        this.hasUncommittedChanges = hasUncommittedChanges;
        return this;
    }

    @Override
    public String toString() {
        // Prints one labelled line per field, with lists as bracketed comma-separated values, e.g.
        // "added: [a.txt]" and "clean: true". The order here differs from the field declaration
        // order.
        return String.format(
                "added: %s\nchanged: %s\nremoved: %s\nmissing: %s\nmodified: %s\nuntracked: %s\nconflicting: %s\nclean: %s\nuncommitted changes: %s\n",
                added, changed, removed, missing, modified, untracked, conflicting, isClean, hasUncommittedChanges);
    }
}
