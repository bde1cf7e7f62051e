/*
 * Maps the access_rights XML through JAXB field access into nested beans: groups listing the roles
 * they hold, and resources listing grants, each naming a role or a group and carrying right names.
 * The beans have only getters, so their content comes from unmarshalling. Each list getter creates
 * an empty list when the XML had no such element and returns the field itself, so callers never
 * get null and what they add stays in the bean.
 */
package fr.torsator.ipag.sphere.object;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Access rights of the logged user: the groups (a UserGroup name each) with the roles they hold,
 * and per resource the rights (AccessRight names) granted to a role or to a group.
 * <pre>
 * &lt;access_rights&gt;&lt;group id="user"&gt;&lt;entity role="r"/&gt;&lt;/group&gt;
 *   &lt;resource id="data"&gt;&lt;grant role="r"&gt;&lt;right&gt;select&lt;/right&gt;&lt;/grant&gt;&lt;grant group="user"&gt;...&lt;/grant&gt;&lt;/resource&gt;
 * &lt;/access_rights&gt;
 * </pre>
 */
@XmlRootElement(name = "access_rights")
@XmlAccessorType(XmlAccessType.FIELD)
public class AccessRightsBean {

    /**
     * Each group element of the root; null until read or first asked for.
     */
    @XmlElement(name = "group")
    private List<Group> groups;
    @XmlElement(name = "resource")
    private List<Resource> resources;

    public List<Group> getGroups() {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        return groups;
    }

    public List<Resource> getResources() {
        if (resources == null) {
            resources = new ArrayList<>();
        }
        return resources;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Group {
        /**
         * The id attribute of the group element, such as user.
         */
        @XmlAttribute
        private String id;
        @XmlElement(name = "entity")
        private List<GroupEntity> entities;

        public String getId() {
            return id;
        }

        public List<GroupEntity> getEntities() {
            if (entities == null) {
                entities = new ArrayList<>();
            }
            return entities;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class GroupEntity {
        /**
         * Read from the role attribute of each entity element.
         */
        @XmlAttribute
        private String role;

        public String getRole() {
            return role;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Resource {
        @XmlAttribute
        private String id;
        @XmlElement(name = "grant")
        private List<ResourceGrant> grants;

        public String getId() {
            return id;
        }

        public List<ResourceGrant> getGrants() {
            if (grants == null) {
                grants = new ArrayList<>();
            }
            return grants;
        }
    }

    /**
     * Rights granted to a role or to a group; the other one is null.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ResourceGrant {
        /**
         * role and group are both attributes of the grant element; an absent one stays null.
         */
        @XmlAttribute
        private String role;
        @XmlAttribute
        private String group;
        /**
         * Each right element becomes one ResourceRight.
         */
        @XmlElement(name = "right")
        private List<ResourceRight> rights;

        public String getRole() {
            return role;
        }

        public String getGroup() {
            return group;
        }

        public List<ResourceRight> getRights() {
            if (rights == null) {
                rights = new ArrayList<>();
            }
            return rights;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ResourceRight {
        @XmlValue
        private String value;

        public String getValue() {
            return value;
        }
    }
}
