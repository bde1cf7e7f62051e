package fr.torsator.ipag.sphere.client.util;

import fr.torsator.ipag.sphere.object.AccessRightsBean;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.logging.Log;

/**
 * All state is held in static fields, so every instance, not just the singleton, sees the same
 * rights, role and salt.
 */
public class SphereAccessRights {

	private static final Log log = fr.torsator.ipag.sphere.client.api.SphereLogger.getInstance().getLogDev();
	private static SphereAccessRights instance;
	
	/* User access rights */
	private static AccessRightsBean accessRights = null;

	/* Logged user name */
	private static String loggedUser = null;
	
	/* User role used for access rights checks */
	private static UserRole userRole = UserRole.user;
	
	/* Restricted access */
	private static Boolean restrictedUser = false;
	
	/* Day is included in password hash */
	private static Boolean useDayInHash = false;
	
	/* Ip is included in password hash */
	private static Boolean useIpInHash = false;
		
	/* Client salt : fixed salt for authentication with server. */
	private static String clientSalt = null;
	/**
	 * Set by setClientSalt from clientSalt, or directly by setClientSaltMd5.
	 */
	private static BigInteger clientSaltMd5 = null;

	public enum UserRole {
		user,
		admin,
		manager,
		producer,
		dev,
		sandbox,
		guest,
		data_distribution, 
		workflow_producer,
	}
	
	/* 
	 * User groups, matched against the group ids of the access rights.
	 */
	public enum UserGroup {
		superuser,
		poweruser,
		mainuser,
		user,
		everyone,
		publicuser
	}
	
	/**
	 * Rights whose name ends in "All" apply to every entity. In checkACL, "all" grants only
	 * single-entity rights, and "full" grants every right.
	 */
	public enum AccessRight {
		none, // no right on resource
		full, // all rights on resource
		all,  // all rights on resource
		select, // on one entity
		insert, // on one entity
		update, // on one entity
		delete, // on one entity
		selectAll, // on all entites of a resource
		insertAll, // on all entites of a resource
		updateAll, // on all entites of a resource
		deleteAll, // on all entites of a resource
	}
	
	/**
	 * Inner non-static class, so it can only be created from an instance of SphereAccessRights.
	 */
	public class AccessRightsException extends Exception {

		private static final long serialVersionUID = 1L;
		
		/**
		 * Exception for access rights
		 * 
		 * @param message 
		 */
		public AccessRightsException(String message) {
			super(message);
		}
	}
	
	/**
	 * Initialization hook, called by the constructor
	 */
	protected void init() {
		
	}
	
	/**
	 * Basic constructor
	 */
	public SphereAccessRights() {
		// Runs before a subclass's own field initializers, so overrides cannot rely on those
		// fields.
		init();
	}

	/**
	 * @return SphereAccessRight singleton instance
	 */
	public static SphereAccessRights getInstance() {
		if (instance == null) {
			instance = new SphereAccessRights();
		}
        return instance;
	}

	/**
	 * Check logged user right on resource
	 * 
	 * @param resource
	 * @param right
	 * @throws AccessRightsException
	 */
    public void checkUserACL(String resource, String right) throws AccessRightsException {
        // valueOf throws IllegalArgumentException for an unknown name before any access-rights
        // check runs.
        checkUserACL(resource, AccessRight.valueOf(right));
    }
    
	/**
	 * Check logged user right on resource
	 * 
	 * @param resource
	 * @param right
	 * @throws AccessRightsException
	 */
    public void checkUserACL(String resource, AccessRight right) throws AccessRightsException {
    	// setAccessRights must be called before any check, or every check fails here.
    	if(accessRights == null) {
    		throw new AccessRightsException("Cannot check " + right.toString() + " on resource "+ resource +". Access rights not initialized.");
    	}
    	if(resource == null || right == null) {
    		throw new AccessRightsException("No resource or right to check.");
    	}
		// Checks the static userRole, not loggedUser.
		if(!checkACL(userRole, resource, right)) {
			throw new AccessRightsException(userRole + " " + right.toString() +" not allowed on resource "+ resource + ".");                                 
		}
    }
    
    /**
     * Check if a user (role) has a right on specified resource.
     * 
     * @param role
     * @param resource
     * @param right
     * @return
     */
    public Boolean checkACL(UserRole role, String resource, AccessRight right) {
		// Expects accessRights to be set; it is read below without a null check.
		if(role == null || resource == null || right == null) {
			return false;
		}
    	Boolean hasRight = false;
		// "selectAll" gives true and "select" gives false; a right on all entities is never
		// granted by "all".
		Boolean rightOnAll = right.name().endsWith("All");
		// Collects the groups listing this role. Group ids must be UserGroup names, or valueOf
		// throws.
		List<UserGroup> uGroups = new ArrayList<UserGroup>(); 
		for(AccessRightsBean.Group g : accessRights.getGroups()) {
			for(AccessRightsBean.GroupEntity ge : g.getEntities()) {
				if(ge.getRole().equals(role.toString())) {
					uGroups.add(UserGroup.valueOf(g.getId()));
				}
			}
		}
		/* For each resource grants */
    	for(AccessRightsBean.Resource r : accessRights.getResources()) {
    		// Only resources whose id equals the requested name are considered.
    		if(r.getId().equals(resource)) {
    			for(AccessRightsBean.ResourceGrant rg : r.getGrants()) {
    				/* check if resource grat matches user roles or user groups */
    				if((rg.getRole() != null && rg.getRole().equals(role.toString()))
    						|| (rg.getGroup() != null && uGroups.contains(UserGroup.valueOf(rg.getGroup())))) {
    					for(AccessRightsBean.ResourceRight rr : rg.getRights()){
    						// "none" clears hasRight and stops this grant's rights only. A later
    						// matching grant can set it back to true, so the result depends on
    						// grant order.
    						if(rr.getValue().equals(AccessRight.none.toString())) {
    							hasRight = false;
    							break;
    						}
    	        			/* check if resource right matches exacly required right,  
    	        			 * or is "all" for a right on one entity, or is "full"
    	        			 * */
    	        			if(rr.getValue().equals(right.toString()) 
    	        					|| ((!rightOnAll && rr.getValue().equals(AccessRight.all.toString())) || rr.getValue().equals(AccessRight.full.toString()))) {
    	        				// Once true, only a later "none" resets it.
    	        				hasRight = true;
    	        			}
    	        		}
    				}
    			}
    		}
    	}
		return hasRight;
    }

	/**
	 * Simple return to you if logged user has specified right or not on resource
	 * 
	 * @param resource
	 * @param right
	 */
    public Boolean hasAccessRight(String resource, String right) {
		return hasAccessRight(resource, AccessRight.valueOf(right));
    }
    
	/**
	 * Simple return to you if logged user has specified right or not on resource
	 * 
	 * @param resource
	 * @param right
	 */
    public Boolean hasAccessRight(String resource, AccessRight right) {
    	// Only AccessRightsException maps to false; exceptions thrown by valueOf still propagate.
    	try {
    		checkUserACL(resource, right);
		} catch (AccessRightsException e) {
			return false;
		}
    	return true;
    }

    /** 
     * @return AccessRightsBean current access rights of logged user
     */
    public AccessRightsBean getAccessRights() {
		return accessRights;
	}

    /**
     * @param accessRights
     */
	public void setAccessRights(AccessRightsBean accessRights) {
		SphereAccessRights.accessRights = accessRights;
	}
	
	/**
	 * @return String logged user
	 */
	public String getLoggedUser() {
		return loggedUser;
	}

	/**
	 * @param loggedUser
	 */
	public void setLoggedUser(String loggedUser) {
		SphereAccessRights.loggedUser = loggedUser;
	}

	/**
	 * @return UserRole of logged user
	 */
	public UserRole getUserRole() {
		return userRole;
	}

	/**
	 * @param userRole
	 */
	public void setUserRole(UserRole userRole) {
		SphereAccessRights.userRole = userRole;
	}

	public String getClientSalt() {
		return clientSalt;
	}
	
	/**
	 * @param clientSalt
	 */
	public void setClientSalt(String clientSalt) {
		SphereAccessRights.clientSalt = clientSalt;
		// The MD5 bytes are read as a signed BigInteger, so the value can be negative. If
		// useDayInHash is already set, the day of year (1–366) is added: for example, 1000 on day
		// 32 becomes 1032. The sum is fixed when this method is called.
		SphereAccessRights.clientSaltMd5 = new BigInteger(DigestUtils.md5(clientSalt));
		if(useDayInHash) {
			SphereAccessRights.clientSaltMd5 = 
				SphereAccessRights.clientSaltMd5.add(BigInteger.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
		}
	}
	
	public BigInteger getClientSaltMd5() {
		return clientSaltMd5;
	}

	/**
	 * @param clientSaltMd5
	 */
	public void setClientSaltMd5(BigInteger clientSaltMd5) {
		// Stored as given; no day is added here.
		SphereAccessRights.clientSaltMd5 = clientSaltMd5;
	}

	/**
	 * @return Boolean
	 */
	public Boolean getUseDayInHash() {
		return useDayInHash;
	}

	/**
	 * @param useDayInHash
	 */
	public void setUseDayInHash(Boolean useDayInHash) {
		SphereAccessRights.useDayInHash = useDayInHash;
	}

	/**
	 * @return Boolean
	 */
	public Boolean isRestrictedUser() {
		return restrictedUser;
	}
	
	/**
	 * @param restrictedUser
	 */
	public void setRestrictedUser(Boolean restrictedUser) {
		SphereAccessRights.restrictedUser = restrictedUser;
	}

	/**
	 * @return Boolean
	 */
	public Boolean getUseIpInHash() {
		return useIpInHash;
	}

	/**
	 * @param useIpInHash
	 */
	public void setUseIpInHash(Boolean useIpInHash) {
		SphereAccessRights.useIpInHash = useIpInHash;
	}	
}
