/*
 * Loads a rights document through JAXB into the shared SphereAccessRights singleton once, then
 * checks how grants resolve. Rights are granted per role or group and per resource. "all" and
 * "full" cover different sets, and a later "none" grant removes an earlier right.
 */
package fr.torsator.ipag.sphere.client.util;

import static fr.torsator.ipag.sphere.client.util.SphereAccessRights.AccessRight.*;
import static fr.torsator.ipag.sphere.client.util.SphereAccessRights.UserRole.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.torsator.ipag.sphere.object.AccessRightsBean;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rights the server sends (get_access_rights XML) as the client checks them. */
class SphereAccessRightsTest {

    /**
     * Guest gets two grants on the same resource, and the later one is "none"; the poweruser group
     * contains the producer role.
     */
    private static final String RIGHTS = "<access_rights>"
            + "<group id=\"poweruser\"><entity role=\"producer\"/></group>"
            + "<resource id=\"data\">"
            + "<grant role=\"user\"><right>select</right></grant>"
            + "<grant role=\"admin\"><right>all</right></grant>"
            + "<grant role=\"dev\"><right>full</right></grant>"
            + "<grant group=\"poweruser\"><right>update</right></grant>"
            + "<grant role=\"guest\"><right>select</right></grant><grant role=\"guest\"><right>none</right></grant>"
            + "</resource></access_rights>";

    /**
     * One instance is shared by every test, so the role set in the last test remains on it.
     */
    private static final SphereAccessRights rights = SphereAccessRights.getInstance();

    @BeforeAll
    static void receiveRights() throws Exception {
        rights.setAccessRights((AccessRightsBean) JAXBContext.newInstance(AccessRightsBean.class)
                .createUnmarshaller().unmarshal(new StringReader(RIGHTS)));
    }

    @Test
    void aRoleHasOnlyTheRightsGrantedOnThatResource() {
        assertTrue(rights.checkACL(user, "data", select));
        assertFalse(rights.checkACL(user, "data", update));
        // A resource with no grants gives false rather than an error.
        assertFalse(rights.checkACL(user, "process", select));
    }

    @Test
    void allGivesSingleEntityRightsAndFullGivesEveryRight() {
        assertTrue(rights.checkACL(admin, "data", delete));
        // "all" does not cover selectAll, while "full" does.
        assertFalse(rights.checkACL(admin, "data", selectAll));
        assertTrue(rights.checkACL(dev, "data", selectAll));
    }

    @Test
    void aGroupGrantReachesTheRolesOfTheGroup() {
        assertTrue(rights.checkACL(producer, "data", update));
        // Rights are not implied by one another: update is granted without select.
        assertFalse(rights.checkACL(producer, "data", select));
    }

    @Test
    void noneInALaterGrantTakesTheRightBack() {
        assertFalse(rights.checkACL(guest, "data", select));
    }

    @Test
    void theLoggedRoleIsCheckedAndRefusalsThrow() {
        rights.setUserRole(user);
        assertTrue(rights.hasAccessRight("data", select));
        assertThrows(SphereAccessRights.AccessRightsException.class, () -> rights.checkUserACL("data", update));
    }
}
