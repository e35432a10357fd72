package com.dranetor.client.logic;

import com.dranetor.client.logic.util.conversion.LogicUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.ICategoryContent;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.occa.infostore.ISecurityRight;
import com.dranetor.sdk.occa.infostore.ISecurityRights;
import com.dranetor.sdk.occa.pluginmgr.IPluginInfo;
import com.dranetor.sdk.occa.pluginmgr.IPluginMgr;
import com.dranetor.sdk.plugin.desktop.hyperlink.IHyperlink;
import com.dranetor.sdk.plugin.desktop.report.IReport;
import com.dranetor.sdk.plugin.desktop.report.IReportBase;
import com.dranetor.sdk.plugin.desktop.shortcut.IShortcut;
import com.dranetor.sdk.plugin.desktop.user.IUser;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The implementation of IAdministrationLogic.
 *
 */
public class AdministrationLogic implements IAdministrationLogic
{
	private static IAdministrationLogic instance = null;
	
	/**
	 * Returns the singleton AdministrationLogic class.
	 * @return  The singleton AdministrationLogic class.
	 */
	public synchronized static IAdministrationLogic getInstance()
	{
		// The synchronized method makes sure only one instance is created, even when threads call
		// this at the same time.
		if(instance == null)
		{
			instance = new AdministrationLogic();
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private AdministrationLogic() {}

	/**
	 * Recursive routine for copying folders.  Takes the copy of InfoObject passed in and sets
	 * the parent ID to "destinationID".  Then looks to see if InfoObject is a folder.  If so,
	 * queries for all children and call recursiveCopy on each child object.
	 * @param infostore           The Infostore.
	 * @param source              The object to copy.
	 * @param destinationID       The folder to copy to.
	 * @param newObjs             The output. A collection of all IInfoObjects created.
	 * @param newName             The new name for the folder.
	 * @throws SDKException
	 */
	protected void recursiveCopy(IInfoStore infostore, IInfoObject source, int destinationID, IInfoObjects newObjs, String newName) throws SDKException
	{
		// First, copy the object.
		IInfoObject newObject = (IInfoObject)newObjs.copy(source, 2);
		// The copy's ID becomes the parent of every copied child. Nothing is committed here, and
		// the caller commits newObjs.
		int objectId = newObject.getID();

		// Set the parent ID to be the destination ID
		newObject.properties().setProperty(CePropertyID.SI_PARENTID, destinationID);
		newObject.properties().setProperty(CePropertyID.SI_PARENT_FOLDER, destinationID);
		if (newName != null)
		{
			newObject.setTitle(newName);
		}
		// Get the ProgID from the new object, so we know what kind of object it is
		String progID = (String)newObject.properties().getProperty(CePropertyID.SI_PROGID).getValue();		

		// If the object is a folder, recursively copy its children
		if ("CrystalEnterprise.Folder".equals(progID))
		{
			// Copy all children of the source folder
			ITraversalLogic traversal = TraversalLogic.getInstance();
			// Children are looked up under the source folder's ID, since the copy has no children
			// yet.
			Query qry = new Query(
				"*",
				"CI_INFOOBJECTS",
				new StringBuffer().append("SI_PARENTID = ").append(source.getID()).toString(),
				"");
			// Get the children of this folder.
			IInfoObjects children = traversal.getInfoObjects(infostore, qry);		

			// Recurse onto each child.		
			for (Iterator iter = children.iterator(); iter.hasNext();)
			{				
				IInfoObject child = (IInfoObject)iter.next();
				// Children get the new folder as parent and null as name, so only the top object
				// is renamed.
				this.recursiveCopy(infostore, child, objectId, newObjs, null);
			}
		}
	}
	
	
	/**
	 * Returns one name per input, in input order. Each is unused in folder parentID and distinct
	 * from the others. A null newNamePattern selects the "title(n)" form.
	 */
	public String[] createUniqueNames(IInfoStore infostore, String[] oldNames, int parentID, String newNamePattern) throws SDKException
	{
		String[] result = new String[oldNames.length];
		
		ITraversalLogic traversal = TraversalLogic.getInstance();
		String whereClause = new StringBuffer().append("SI_PARENTID = ").append(parentID).append(" AND ").toString();
		if (oldNames.length > 1)
		{
			// The parentheses keep the OR list under the parent condition. AND binds tighter than
			// OR, so without them names in other folders would also match.
			whereClause = new StringBuffer().append(whereClause).append("(").toString();
		}
		for (int i = 0; i < oldNames.length; i++)
		{
			if (i != 0)
			{
				// If it isn't the first element, then append an "OR" before appending the next name.
				whereClause = new StringBuffer().append(whereClause).append(" OR ").toString();
			}
			
			// LIKE '%name%' fetches every title that might clash, and exact clashes are decided
			// against the map below, so extra matches do no harm.
			whereClause = new StringBuffer().append(whereClause).append("SI_NAME LIKE '%").append(LogicUtils.WrapWildCardCharsFromString(oldNames[i])).append("%'").toString();
		}
		if (oldNames.length > 1)
		{
			whereClause = new StringBuffer().append(whereClause).append(")").toString();
		}

		Query qry = new Query(
			"SI_NAME",
			"CI_INFOOBJECTS",
			whereClause,
			"");

		// Get the existing objects with similar names in the destination folder.
		IInfoObjects existingObjs = traversal.getInfoObjects(infostore, qry);

		// Build a list of existing names we've got.
		Map names = new HashMap();
		for (Iterator iter = existingObjs.iterator(); iter.hasNext();)
		{				
			IInfoObject obj = (IInfoObject)iter.next();			
			names.put(obj.getTitle(), Boolean.TRUE);
		}
		
		// Walk through each title in the list and check for duplicates.
		// If we have a duplicate, we need to numerically append numbers
		// until the new title is unique.

		for (int i = 0; i < oldNames.length; i++)
		{
			String title = oldNames[i];
			String newName = title;
			int num = 0;

			// Is something similar to the new title already in use?
			String alternateName = null;
			if (newNamePattern != null)
			{
				// The first argument is the literal "{0}", so the formatted pattern keeps a {0}
				// slot for the counter while the title fills {1}. If the pattern leaves no {0},
				// the counter goes after the title instead.
				alternateName = MessageFormat.format(newNamePattern, new String[] {"{0}", title});
				if (alternateName.indexOf("{0}") == -1)
				{
					alternateName = new StringBuffer().append(title).append(" {0}").toString();
				}
				// Starting at 0 means the first clash gives num 1, which formats as a single
				// space. Later clashes show " (2) ", " (3) " and so on.
				num = 0;
			}
			
			// The unchanged title is tried first, and numbering starts only when it is already
			// taken.
			while (names.get(newName) != null)
			{
				// It is, so we append a number.
				num++;
				if (newNamePattern != null)
				{
					String param;
					if (num > 1)
					{
						param = new StringBuffer().append(" (").append(num).append(") ").toString();
					}
					else
					{
						param = " ";
					}
					// With a pattern "Copy{0}of {1}" and title "Sales", alternateName is
					// "Copy{0}of Sales". The first clash gives "Copy of Sales" and the next "Copy
					// (2) of Sales". The slot is replaced as text, so quotes and braces in the
					// title stay as written.
					newName = alternateName.replace("{0}", param);
				}				
				else
				{
					// Without a pattern the counter is attached to the title with no space, so
					// "Sales" becomes "Sales(1)", then "Sales(2)".
					newName = new StringBuffer().append(title).append("(").append(num).append(")").toString();
				}
			}
				
			result[i] = newName;
			// Recording each chosen name stops two inputs in the same call from getting the same
			// result. Two "Sales" entries in an empty folder become "Sales" and "Sales(1)".
			names.put(newName, Boolean.TRUE);
		}
		return result;
	}
	
	
	/**
	 * Deletes the given object.
	 *
	 * @param id The object to delete.
	 */
	public void deleteInfoObject(IInfoStore infostore, int id) throws SDKException
	{
		deleteInfoObjects(infostore, new int[]{id});
	}

	/**
	 * Deletes an array of objects.
	 * @param ids the array of object IDs to delete.
	 * @throws SDKException
	 */
	public void deleteInfoObjects(IInfoStore infostore, int[] ids) throws SDKException
	{
		ITraversalLogic traversal = TraversalLogic.getInstance();
		// Only SI_ID and SI_PROGID are loaded, which is enough to delete. IDs that match nothing
		// are skipped.
		IInfoObjects iObjs = traversal.getInfoObjects(infostore, ids, "SI_ID, SI_PROGID");

		for (int i = 0 ; i < iObjs.size() ; i++)
		{
			IInfoObject obj = (IInfoObject)iObjs.get(i);
			iObjs.delete(obj);
		}

		// Deletions marked in the collection take effect only on this commit.
		infostore.commit(iObjs);
	}

	/**
	 * Pause scheduled report.
	 *
	 * @param id the object to pause scheduled (if it is report)
	 */
	public void pauseScheduledObject(IInfoStore infostore, int id) throws SDKException
	{
		pauseScheduledObjects(infostore, new int[]{id});
	}

	public void pauseScheduledObjects(IInfoStore infostore, int[] ids) throws SDKException
	{
		ITraversalLogic traversal = TraversalLogic.getInstance();
		IInfoObjects iObjs = traversal.getInfoObjects(infostore, ids, "SI_ID , SI_SCHEDULEINFO");

		for (int i = 0 ; i < iObjs.size() ; i++)
		{
			IInfoObject obj = (IInfoObject)iObjs.get(i);
			// Pausing sets flag 1 and resumePausedObjects sets it back to 0. SI_SCHEDULEINFO is
			// loaded so that getSchedulingInfo has data.
			obj.getSchedulingInfo().setFlags(1);
		}
		infostore.commit(iObjs);
	}

	/**
	 * Resume paused report schedule.
	 *
	 * @param id the object to resume .
	 */
	public void resumePausedObject(IInfoStore infostore, int id) throws SDKException
	{
		resumePausedObjects(infostore, new int[]{id});
	}

	public void resumePausedObjects(IInfoStore infostore, int[] ids) throws SDKException
	{
		ITraversalLogic traversal = TraversalLogic.getInstance();
		IInfoObjects iObjs = traversal.getInfoObjects(infostore, ids, "SI_ID , SI_SCHEDULEINFO");

		for (int i = 0 ; i < iObjs.size() ; i++)
		{
			IInfoObject obj = (IInfoObject)iObjs.get(i);
			obj.getSchedulingInfo().setFlags(0);
		}
		infostore.commit(iObjs);
	}

	/**
	* IsAllowedBySystem
	* @return IsAllowedBySystem(propertyID)
	**/
	public boolean IsAllowedBySystem(IEnterpriseSession session, Integer propertyID)
	{
		if(null == session)
			return false;
		try
		{
			// Any failure, such as a missing property, a null value or a non-Boolean value, gives
			// false.
			Boolean isAllowed = (Boolean)session.getSystemInfoProperties().getProperty(propertyID).getValue();
			return isAllowed.booleanValue();
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * isExpressVersion
	 * @return the closest determination of whether the current system is Crystal Reports Express or not.
	 **/
	public boolean isExpressVersion(IEnterpriseSession session)
	{
		if( null != session )
		{
			try
			{
				//Express does not create new users
				Boolean isAllowed = (Boolean) session.getSystemInfoProperties().getProperty(CePropertyID.SI_CAN_CREATE_USERS).getValue();
				// Returns true only when the property exists and is false. Any error counts as not
				// Express.
				return !isAllowed.booleanValue();
			}
			catch( Exception e )
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	* canCreateUsersBySystem
	* @return IsAllowedBySystem(SI_CAN_CREATE_NEWUSERS)
	**/
	public boolean canCreateUsersBySystem(IEnterpriseSession session)
	{
		return IsAllowedBySystem(session,CePropertyID.SI_CAN_CREATE_NEWUSERS);
	}

	/**
	* canScheduleToDestinationBySystem
	* @return IsAllowedBySystem(SI_CAN_SCHEDULE_TO_DEST)
	**/
	public boolean canScheduleToDestinationBySystem(IEnterpriseSession session)
	{
		return IsAllowedBySystem(session,CePropertyID.SI_CAN_SCHEDULE_TO_DEST);
	}

	/**
	* canPrintReportssBySystem
	* @return IsAllowedBySystem(SI_CAN_PRINT_REPORTS)
	**/
	public boolean canPrintReportssBySystem(IEnterpriseSession session)
	{
		return IsAllowedBySystem(session,CePropertyID.SI_CAN_PRINT_REPORTS);
	}
	
	/**
	 * Check whether Administrator user can create new user.
	 * @param infostore The Infostore
	 * @return True if Administrator user can create new user or not.
	 */
	public boolean canCreateUsersByAdmin(IInfoStore infostore)
	{
		if(infostore == null)
			return false;
		try
		{
			final String ADMINISTRATOR_USER_QUERY = "SELECT SI_ID FROM CI_SYSTEMOBJECTS WHERE SI_ID = 19";
			IInfoObjects iObjs = infostore.query(ADMINISTRATOR_USER_QUERY);
			// An empty result makes get(0) throw, and the catch turns that into false.
			IInfoObject  iObj = (IInfoObject)iObjs.get(0);
			// Get the security properties of the object.
			ISecurityRights rights = iObj.getSecurityInfo().getAnyPrincipal(11).getRights();
			// Check the right to create users.
			ISecurityRight right = rights.get(1);
			return right.isGranted();
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Check whether the given session and infostore can create a new user.
	 * @param session The session.
	 * @param infostore The infostore.
	 * @return Returns boolean indicating whether the given session and infostore can create a new user.
	 */
	public boolean canCreateUsers(IEnterpriseSession session, IInfoStore infostore)
	{
		if(session == null || infostore == null)
			return false;
		boolean isGuest = false;
		// If reading the user info throws, isGuest stays false and the method returns false. All
		// three checks must pass.
		try { isGuest = (session.getUserInfo().getUserID() == 11);
		} catch (SDKException e) {/*do nothing*/}
		
		// Only this user can create new users, and only if the system and the administrator allow it.
		return (isGuest && canCreateUsersBySystem(session) && canCreateUsersByAdmin(infostore));
	}	
	
	/**
	 * Create a user
	 * @param fullName The user's full name
	 * @param userName The user's name
	 * @param password The user's password
	 * @return Returns the new IUser object.
	 */
	public IUser createUser(IInfoStore infostore, String fullName, String userName, String password) throws SDKException
	{
		// A null infostore gives null rather than an exception.
		if(infostore == null)
			return null;
		// Get the plugin manager
		IPluginMgr pluginMgr = infostore.getPluginMgr();

		// Get the user plugin.
		IPluginInfo userPlugin = pluginMgr.getPluginInfo("CrystalEnterprise.User");

		// Add the user object to the list of new objects
		IInfoObjects iObjs = infostore.newInfoObjectCollection();
		IInfoObject iObj = (IInfoObject) iObjs.add(userPlugin);

		// Make the new object a valid CE user
		iObj.setTitle(userName);
		
		IUser newUser = (IUser) iObj ;
		newUser.setFullName(fullName);
		newUser.setNewPassword(password);
		// The new user is not made to change the password at the next logon.
		newUser.setPasswordToChangeAtNextLogon(false);
		
		// Save the new Object to the InfoStore.
		infostore.commit(iObjs);
	
		return newUser;
	}

	/**
	 * Handles moving the given objects.  It updates the parent ID to be the
	 * given destination folder.
	 * @param ids An array of IInfoObject IDs to move.
	 * @param destinationID The ID of the destination folder.
	 * @param useUniqueName If a duplicate name exists, use a new unique name.
	 * @throws SDKException
	 */
	public void moveInfoObjects(IInfoStore infostore, int[] ids, int destinationID, boolean useUniqueName, Locale locale) throws SDKException
	{
		ITraversalLogic traversal = TraversalLogic.getInstance();
		
		// Get the infoobjects to be moved.		
		IInfoObjects iObjs = traversal.getInfoObjects(infostore, ids,
			"SI_ID, SI_PARENTID, SI_PARENT_FOLDER, SI_NAME, SI_CUID, SI_PROGID, SI_LOC_NAMES, SI_LOC_ORIGINAL_LOCALE");

		// When none of the IDs is found, the method returns before any query or commit.
		if (iObjs.size()==0)
		{
			return;
		}

		String[] names = new String[iObjs.size()];
		
		for (int i = 0 ; i < iObjs.size() ; i++)
		{
			names[i] = ((IInfoObject)iObjs.get(i)).getTitle();
		}

		if (useUniqueName)
		{
			// Uses the "title(n)" form. Without useUniqueName each title is written back
			// unchanged.
			names = createUniqueNames(infostore, names, destinationID, null);
		}

		// list of additional reports (localized reports) to be moved
		ArrayList addlist = new ArrayList();

		// Update the InfoObjects.
		for (int i = 0 ; i < iObjs.size() ; i++)
		{
			IInfoObject obj = (IInfoObject) iObjs.get(i);
						
			// see if multilang report object, need to move report children (the localized versions)
			if (LanguageUtils.isLocalizedParentObject(obj))
			{
				// Only multi-language reports bring their localized versions along. Other
				// localized parents move alone.
				if (obj.properties().getProperty(CePropertyID.SI_PROGID).getValue().equals("CrystalEnterprise.Report"))
				{
					int masterParentFolder = ((Integer)obj.properties().getProperty(CePropertyID.SI_PARENT_FOLDER).getValue()).intValue();
					
					// For ID 500 this reads ... WHERE CHILDREN("SI_NAME='<relation>'",
					// "SI_ID=500"), where <relation> is LanguageUtils.MULTILANG_RELATION.
					String childrenQuery = new StringBuffer().append("SELECT SI_ID, SI_PARENT_FOLDER FROM CI_INFOOBJECTS WHERE CHILDREN(").append('"').append("SI_NAME='").append(LanguageUtils.MULTILANG_RELATION).append('\'').append('"').append(", ").append('"').append("SI_ID=").append(obj.getID()).append('"').append(")").toString();
					try
					{
						// A failed children query is ignored. The master still moves and its
						// localized versions stay where they are.
						IInfoObjects childrenObjs = infostore.query(childrenQuery);
						if ((childrenObjs!=null) && childrenObjs.size()>0)
						{
							Iterator iterChildren = childrenObjs.iterator();
							while (iterChildren.hasNext())
							{
								IInfoObject childObj = (IInfoObject)iterChildren.next();
								int childParentFolder = ((Integer)childObj.properties().getProperty(CePropertyID.SI_PARENT_FOLDER).getValue()).intValue();
								if (childParentFolder == masterParentFolder)		// only localized reports in the same folder as the master should be moved
								{
									addlist.add(new Integer(childObj.getID()));
								}
							}
						}
					}
					catch (SDKException e)
					{
					}
				}
			}
			// Set the parent id and folder to be the new destination ID
			obj.properties().setProperty(CePropertyID.SI_PARENTID, destinationID);
			obj.properties().setProperty(CePropertyID.SI_PARENT_FOLDER, destinationID);
			obj.setTitle(names[i]);
		}

		// Masters are committed first. Their localized versions then move in a second call with
		// the same destination and naming rule, and the recursion ends when a call collects
		// nothing more.
		infostore.commit(iObjs);

		// move any additional object (localized reports)
		if (addlist.size()>0)
		{
			int[] newIds = new int[addlist.size()];
			for (int i=0; i<addlist.size(); i++)
			{
				newIds[i] = ((Integer)addlist.get(i)).intValue();
			}
			moveInfoObjects(infostore, newIds, destinationID, useUniqueName, locale);
		}
	}
	
	/**
	 * Create new shortcuts for every ID in the array.  If the object being shortcutted is itself
	 * a shortcut, simply shortcut to the original object rather than making a shortcut to a shortcut.
	 * 
	 * @param ids The ids of the objects to shortcut.
	 * @param parentID The folder the shortcuts should be moved to.
	 * @param useUniqueName Whether to guarantee that the new shortcuts have unique names.
	 * @throws SDKException
	 */
	public void createShortcuts(IInfoStore infostore, int[] ids, int parentID, boolean useUniqueName, Locale locale) throws SDKException
	{
		ITraversalLogic traversal = TraversalLogic.getInstance();
		
		// Get the info objects to be shortcutted.
		IInfoObjects iObjs = traversal.getInfoObjects(infostore, ids,
			"SI_ID, SI_NAME, SI_PROGID, SI_ALIAS_TARGETID, SI_CUID, SI_LOC_NAMES, SI_LOC_DESCRIPTIONS, SI_LOC_ORIGINAL_LOCALE");
		
		if (iObjs.size() == 0)
		{
			return;
		}

		// get translations
		ResourceBundle resource = ResourceBundle.getBundle("com.dranetor.client.logic.LogicResources", locale);
		String[] names = new String[iObjs.size()];
		for (int i = 0 ; i < iObjs.size() ; i++)
		{
			IInfoObject current = (IInfoObject)iObjs.get(i);
			// Each name is "shortcut.prefix" formatted with the localized title, made unique only
			// when useUniqueName is set.
			names[i] = MessageFormat.format(resource.getString("shortcut.prefix"), new String[] {LanguageUtils.getLocalizedTitle(current, locale)});
		}

		if (useUniqueName)
		{
			names = createUniqueNames(infostore, names, parentID, null);
		}

		// Create a new Shortcut for each of the external files
		// Note that if the file we're creating a shortcut to is itself a shortcut,
		// we will simply shortcut to the original file.
		IInfoObjects newObjs = infostore.newInfoObjectCollection();
		for (int i = 0 ; i < iObjs.size() ; i++)
		{
			IInfoObject obj = (IInfoObject)iObjs.get(i);
			
			int targetID = obj.getID();
			
			// Check if the object is itself a shortcut
			if (obj.properties().getProperty(CePropertyID.SI_PROGID).getValue().equals("CrystalEnterprise.Shortcut"))
			{
				IShortcut shortcut = (IShortcut)obj;
				// Only one level is resolved: the new shortcut points at this shortcut's target.
				targetID = shortcut.getTargetID();
			}
			
			IPluginInfo pluginInfo = infostore.getPluginMgr().getPluginInfo("CrystalEnterprise.Shortcut");
			IInfoObject newObj = (IInfoObject) newObjs.add(pluginInfo);
			newObj.properties().setProperty(CePropertyID.SI_PARENTID, parentID);
			newObj.setTitle(names[i]);
			
			// if source object was multilang, create a shortcut that also points to multilang object
			if (LanguageUtils.isLocalizedParentObject(obj))
			{
				IProperties locNameProperties = infostore.newPropertyCollection();
				IProperties origLocNameProperties = LanguageUtils.getLocalizedTitles(obj);
				if (origLocNameProperties != null)
				{
					Iterator it = origLocNameProperties.keySet().iterator();
					while (it.hasNext())
					{
						Object key = it.next();
						IProperty lang = origLocNameProperties.getProperty(key);
						String langName = CePropertyID.idToName(lang.getID());
						// The entry for the caller's locale takes the shortcut name. Other
						// languages keep the source's localized titles, without the prefix.
						if (LanguageUtils.isMatch(langName, locale.toString()))
						{
							locNameProperties.setProperty(langName, names[i]);
						}
						else
						{
							locNameProperties.setProperty(langName, (String)lang.getValue());
						}
					}
					newObj.properties().setProperty("SI_LOC_NAMES", locNameProperties);
				}
				if (obj.properties().getProperty("SI_LOC_DESCRIPTIONS") != null)
				{
					newObj.properties().setProperty("SI_LOC_DESCRIPTIONS", obj.properties().getProperty("SI_LOC_DESCRIPTIONS").getValue());
				}
				if (obj.properties().getProperty("SI_LOC_ORIGINAL_LOCALE") != null)
				{
					newObj.properties().setProperty("SI_LOC_ORIGINAL_LOCALE", obj.properties().getProperty("SI_LOC_ORIGINAL_LOCALE").getValue());
				}
			}
			IShortcut newShortcut = (IShortcut) newObj ;
			newShortcut.setTargetID(targetID);
		}
		
		// All shortcuts are saved together in this one commit.
		infostore.commit(newObjs);
	}

	/**
	 * Copy a list of objects to a destination folder.
	 * @param ids The IDs of the IInfoObjects to copy.
	 * @param destinationID The folder ID to put these objects in.
	 * @throws SDKException
	 */
	public void copyInfoObjects(IInfoStore infostore, int[] ids, int destinationID, boolean useUniqueName, Locale locale) throws SDKException
	{
		ITraversalLogic traversal = TraversalLogic.getInstance();
		
		if (ids==null)
		{
			return;
		}
		// Get the infoobjects to be copied.
		IInfoObjects iObjs = traversal.getInfoObjects(infostore, ids, "*");
		
		if (iObjs.size() == 0)
		{
			return;
		}
		
		// the destination folders for copied folders
		Hashtable idMap = new Hashtable(1024);

		String[] names = new String[iObjs.size()];
		for (int i = 0 ; i < iObjs.size() ; i++)
		{
			IInfoObject current = (IInfoObject)iObjs.get(i);
			names[i] = LanguageUtils.getLocalizedTitle(current, locale);
		}

		if (useUniqueName)
		{
			// get translations
			ResourceBundle resource = ResourceBundle.getBundle("com.dranetor.client.logic.LogicResources", locale);
			names = createUniqueNames(infostore, names, destinationID, resource.getString("copy.prefix"));
		}

		// Build a Folder List
		for (int i = 0 ; i < iObjs.size() ; i++)
		{
			IInfoObject obj = (IInfoObject)iObjs.get(i);
			// Seeds idMap so each top-level object, looked up by its original parent, lands in
			// destinationID. doCopy then adds old-to-new ID pairs so deeper objects find their new
			// parent.
			idMap.put(new Integer(obj.getParentID()), new Integer(destinationID));
		}
		
		// Copy the objects.
		IInfoObjects newObjs = infostore.newInfoObjectCollection();
		// Copying is breadth-first. doCopy returns the source IDs of the folders it copied, and
		// each pass of the loop below copies the children of that level until no folders remain.
		// Nothing from this call is saved until the single commit at the end.
		String nextFolders = doCopy(infostore, iObjs, newObjs, idMap, names, locale);

		// copy the contents of folders
		while (nextFolders.length() > 0)
		{
			// Get the next set of objects
			String query = new StringBuffer().append("select * from CI_INFOOBJECTS where SI_PARENTID in (").append(nextFolders).append(") ").toString();
			String orderby = " order by SI_ID";
			String paging = "";
			nextFolders = "";
			boolean doQuery;
			do
			{
				IInfoObjects nextObjs = infostore.query(new StringBuffer().append(query).append(paging).append(orderby).toString());
				// names is null for nested levels, so children keep their own titles.
				String childFolders = doCopy(infostore, nextObjs, newObjs, idMap, null, locale);
				if (childFolders.length() > 0)
				{
					nextFolders = new StringBuffer().append(nextFolders).append(",").append(childFolders).toString();
				}
				// A result size larger than the returned count means only part of the matches came
				// back. The next pass queries again and keeps only IDs after the last one seen.
				doQuery = (nextObjs.getResultSize() > nextObjs.size());
				if (doQuery)
				{
					// Paging on SI_ID works only because results are ordered by SI_ID. If 1500
					// objects match and 1000 come back, the second query adds "AND (SI_ID >
					// lastId)".
					paging = new StringBuffer().append(" AND (SI_ID > ").append(((IInfoObject) nextObjs.get(nextObjs.size()-1)).getID()).append(") ").toString();
				}
			} while (doQuery);
			
			if (nextFolders.length() > 0)
			{
				// Strips the leading comma left by the "," + childFolders joins.
				nextFolders = nextFolders.substring(1);
			}
		}

		// commit everything
		infostore.commit(newObjs);
	}

	/**
	 * Adds copies of objs to newObjs without committing. Returns the source IDs of copied folders
	 * as "id1,id2", or "" when there are none.
	 */
	public static String doCopy(IInfoStore infostore, IInfoObjects objs, IInfoObjects newObjs, Hashtable idMap, String[] names, Locale locale) throws SDKException
	{
		String nextFolders = "";

		for (int i = 0 ; i < objs.size() ; i++)
		{
			IInfoObject obj = (IInfoObject)objs.get(i);

			// A null result is a localized child that gets copied through its parent, so it is
			// skipped here.
			obj = handleLocalizedObjects(infostore, obj, locale);
			if (null != obj)
			{
				IInfoObject newObject = (IInfoObject)newObjs.copy(obj, 2);
				// Recorded before the next level is read, so children of this object map to the
				// copy's ID.
				idMap.put(new Integer(obj.getID()), new Integer(newObject.getID()));

				// change name
				if ((names!=null) && (i<names.length))
				{
					newObject.setTitle(names[i]);
				}

				// Set the folder properties
				Integer newParentID = (Integer)idMap.get(new Integer(obj.getParentID()));
				newObject.setParentID(newParentID);

				// check to see if folder
				if (newObject.getProgID().equals("CrystalEnterprise.Folder"))
				{
					// The source ID is collected rather than the copy's, because the next query
					// matches SI_PARENTID against the originals.
					nextFolders = new StringBuffer().append(nextFolders).append(",").append(obj.getID()).toString();
				}
			}
		}

		if (nextFolders.length() > 0)
		{
			nextFolders = nextFolders.substring(1);
		}
		return nextFolders;
	}

	// if any multi-language objects are involved:
	// - ensure only single copy made if user copied both localized parent and its children
	// - if copied localized parent, ensure properly switched to right language
	// - ensure parent and its children copied to same destination folder
	public static IInfoObject handleLocalizedObjects(IInfoStore infostore, IInfoObject obj, Locale locale) throws SDKException
	{
		// Non-localized objects are returned unchanged and localized children come back as null.
		// Other localized objects are returned in the matching language with their multi-language
		// properties removed.
		if (!LanguageUtils.isLocalizedObject(obj))
		{
			// not a multilang object
			return obj;
		}

		// change name to appropriate language
		obj.setTitle(LanguageUtils.getLocalizedTitle(obj, locale));

		// a child? (skip, when copying parent, it will handle)
		if (LanguageUtils.isLocalizedChildObject(obj))
		{
			// skip, will be copied when we copy parent
			return null;
		}

		// if parent is multi-lang is mismatch with locale, then copy proper localized parent object instead
		if (!LanguageUtils.isMatch(LanguageUtils.getLanguageCode(obj), locale.toString()))
		{
			// When the master's language does not match the locale, the localized object for that
			// locale is copied instead. If it is not found, obj is kept.
			int objId = LanguageUtils.getLocalizedObjectID(obj.getID(), infostore, locale);
			IInfoObject locObj = TraversalLogic.getInstance().getInfoObject(infostore, objId, "*");
			if (locObj != null)
			{
				obj = locObj;
			}
		}

		// remove multi-lang properties so any relations stop pointing to the master
		obj.properties().remove("SI_LOC_DESCRIPTIONS");
		// These removals change only the in-memory source object. copyInfoObjects commits only
		// newObjs, so the copy lacks these properties.
		obj.properties().remove("SI_LOC_CHILD");
		obj.properties().remove("SI_LOC_NAMES");
		obj.properties().remove("SI_LOC_ORIGINAL_LOCALE");
		
		return obj;
	}

	/**
	 * Creates a new folder.
	 * @param title Title for the folder.
	 * @param parentID ID of the parent folder.
	 * @return Returns the new folder.
	 * @throws SDKException
	 */
	public IInfoObject newFolder(IInfoStore infostore, String title, int parentID) throws SDKException
	{
		IInfoObjects newObjs = infostore.newInfoObjectCollection();

		IPluginInfo pluginInfo = infostore.getPluginMgr().getPluginInfo("CrystalEnterprise.Folder");
		IInfoObject newObj = (IInfoObject)newObjs.add(pluginInfo);
		newObj.setTitle(title);
		newObj.setParentID(parentID);

		// Save it!
		infostore.commit(newObjs);
		
		// Return the new infoObject.
		return newObj;
	}	
	/**
	 * Creates a new folder.
	 * @param title Title for the folder.
	 * @param descr Description for the folder.
	 * @param keywords Keywords for the folder.
	 * @param parentID ID of the parent folder.
	 * @return Returns the new folder.
	 * @throws SDKException
	 */
	public IInfoObject newFolder(IInfoStore infostore, String title, String descr, String keywords, int parentID) throws SDKException
	{
		IInfoObjects newObjs = infostore.newInfoObjectCollection();

		IPluginInfo pluginInfo = infostore.getPluginMgr().getPluginInfo("CrystalEnterprise.Folder");
		IInfoObject newObj = (IInfoObject)newObjs.add(pluginInfo);
		newObj.setTitle(title);
		newObj.setDescription(descr);
		newObj.setKeyword(keywords);
		newObj.setParentID(parentID);

		// Save it!
		infostore.commit(newObjs);
		
		// Return the new infoObject.
		return newObj;
	}	

	/**
	 * Rename a given InfoObject with the given newName.
	 * @param id the ID infoObject.
	 * @param newName the new name.
	 */
	public void renameInfoObject(IInfoStore infostore, int id, String newName, Locale locale) throws SDKException
	{
		ITraversalLogic traversal = TraversalLogic.getInstance();

		// Get the infoobject to be renamed.
		IInfoObjects objs = traversal.getInfoObjects(infostore, new int[] {id},
			"SI_NAME, SI_ID, SI_PROGID, SI_CUID, SI_LOC_NAMES, SI_LOC_ORIGINAL_LOCALE");

		// Throw if we didn't find it!
		if (objs.size()==0)
		{
			// A missing ID throws instead of doing nothing.
			throw new SDKException.InvalidObjectID(id);
		}
		
		LanguageUtils.setLocalizedTitle((IInfoObject)objs.get(0), newName, infostore, locale);

		// The object is committed whatever setLocalizedTitle returns.
		infostore.commit(objs);
	}
	
	/**
	 * Creates a new category specifying its title, description, keywords and parent category.
	 * @param title the category's title/name
	 * @param descr the category's description
	 * @param keywords the category's keywords
	 * @param parentID thre category's parent id
	 * @return IInfoObject that represents the new category object
	 * @throws SDKException
	 */
	public IInfoObject newCategory(IInfoStore infostore, String title, String descr, String keywords, int parentID) throws SDKException
	{
		IInfoObjects newObjs = infostore.newInfoObjectCollection();

		IPluginInfo pluginInfo = infostore.getPluginMgr().getPluginInfo("CrystalEnterprise.Category");
		IInfoObject newObj = (IInfoObject)newObjs.add(pluginInfo);
		newObj.setTitle(title);
		newObj.setDescription(descr);
		newObj.setKeyword(keywords);
		newObj.setParentID(parentID);

		// Save it!
		infostore.commit(newObjs);
		
		// Return the new infoObject.
		return newObj;		
	}
	
	/**
	 * Creates a new personal category specifying its title, description, keywords and parent category.
	 * @param title the category's title/name
	 * @param descr the category's description
	 * @param keywords the category's keywords
	 * @param parentID the category's parent id
	 * @return IInfoObject that represents the new personal category object
	 * @throws SDKException
	 */
	public IInfoObject newPersonalCategory(IInfoStore infostore, String title, String descr, String keywords, int parentID) throws SDKException
	{
		IInfoObjects newObjs = infostore.newInfoObjectCollection();

		IPluginInfo pluginInfo = infostore.getPluginMgr().getPluginInfo("CrystalEnterprise.PersonalCategory");
		IInfoObject newObj = (IInfoObject)newObjs.add(pluginInfo);
		newObj.setTitle(title);
		newObj.setDescription(descr);
		newObj.setKeyword(keywords);
		newObj.setParentID(parentID);

		// Save it!
		infostore.commit(newObjs);
		
		// Return the new infoObject.
		return newObj;		
	}
	
	/**
	 * Creates a new hyperlink specifying its title, description, keywords, url, and parent object.
	 * @param iStore the IInfoStore to create the hyperlink in
	 * @param title the hyperlink's title
	 * @param desc the hyperlink's description
	 * @param url the url of the hyperlink
	 * @param keywords the hyperlink's keywords
	 * @param parentID the hyperlink's parent id
	 * @param assignCategories boolean to indicate if we should assign (personal/corporate) categories to the hyperlink
	 * @param corpCatIds the String of corporate cateogry ids separated by commas
	 * @param persCatIds the String of personal cateogry ids separated by commas
	 * @return IInfoObject that represents the new hyperlink object
	 * @throws SDKException
	 */
	public IInfoObject newHyperlink(IInfoStore iStore, String title, String desc, String url, String keywords, int parentID, boolean assignCategories, String corpCatIds, String persCatIds) throws SDKException
	{
		IInfoObjects newObjs = iStore.newInfoObjectCollection();

		IPluginInfo pluginInfo = iStore.getPluginMgr().getPluginInfo("CrystalEnterprise.Hyperlink");
		// Add the hyperlink object to the list of new objects
		IInfoObject newObj = (IInfoObject)newObjs.add(pluginInfo);
		newObj.setTitle(title);
		newObj.setDescription(desc);
		newObj.setKeyword(keywords);
		newObj.setParentID(parentID);

		// Categories are applied before the commit so they are saved with the link.
		if ( assignCategories )
			setCategories( newObj, corpCatIds, persCatIds );

		// Set URL
		IHyperlink link = (IHyperlink)newObj;
		link.setHyperlink(url);

		// Save the new Object to the database
		iStore.commit(newObjs);

		// Return it
		return newObj;
	}
	/**
	 * Set the corporate categories and personal categories for an infoobject.
	 * @param obj the infoobject to set the categories.
	 * @param corpCatIds the String of corporate cateogry ids separated by commas
	 * @param persCatIds the String of personal cateogry ids separated by commas
	 */
	protected void setCategories(IInfoObject obj, String corpCatIds, String persCatIds) throws SDKException
	{
		// Objects that are not ICategoryContent are left unchanged.
		if(obj instanceof ICategoryContent)
		{
			// Add corporate categories to object
			Set assignedCorpCatIds = ((ICategoryContent)obj).getCorporateCategories();
			// Existing assignments are replaced, not merged.
			assignedCorpCatIds.clear();
			StringTokenizer st = new StringTokenizer(corpCatIds, ",");
			while (st.hasMoreTokens())
			{
				// Tokens are parsed as they are, so "1, 2" fails on " 2" with
				// NumberFormatException. A null ID string throws as soon as it is tokenized.
				final Integer cid = Integer.valueOf(st.nextToken());
				assignedCorpCatIds.add(cid);
			}
			
			// Add personal categories to object
			Set assignedPersCatIds = ((ICategoryContent)obj).getPersonalCategories();
			assignedPersCatIds.clear();
			st = new StringTokenizer(persCatIds, ",");
			while (st.hasMoreTokens())
			{
				final Integer cid = Integer.valueOf(st.nextToken());
				assignedPersCatIds.add(cid);
			}
		}
	}
	
	/**
	 * Helper method to upload a file to the server.
	 * @param progID The ProgID of the plugin.
	 * @param title Name of the file.
	 * @param filename fullfile path
	 * @param parentID parent id.
	 * @return Returns an IInfoObjects collection... just one object is in here
	 * @throws SDKException
	 */
	private IInfoObjects uploadHelper(IInfoStore iStore, String progID, String title, String desc, String filename, String keywords, int parentID, boolean assignCategories, String corpCatIds, String persCatIds) throws SDKException
	{
		IInfoObjects newObjs = iStore.newInfoObjectCollection();
		
		IPluginInfo pluginInfo = iStore.getPluginMgr().getPluginInfo(progID);
		IInfoObject newObj = (IInfoObject)newObjs.add(pluginInfo);
		newObj.setTitle(title);
		newObj.setDescription(desc);
		newObj.setKeyword(keywords);
		newObj.setParentID(parentID);
		
		if ( assignCategories )
			setCategories( newObj, corpCatIds, persCatIds );
			
		//Add the full filename to the list of files to upload
		newObj.getFiles().addFile(filename);
		
		// The collection holds one object and is not committed here. uploadDoc and uploadReport
		// each commit it after their own changes.
		return newObjs;
	}

	public IInfoObject uploadDoc(IInfoStore iStore, String progID, String title, String desc, String filename, String keywords, int parentID, boolean assignCategories, String corpCatIds, String persCatIds) throws SDKException
	{
		IInfoObjects newObjs = this.uploadHelper(iStore, progID, title, desc, filename, keywords, parentID, assignCategories, corpCatIds, persCatIds);
		
		iStore.commit(newObjs);
		
		return (IInfoObject)newObjs.get(0);
	}
	
	public IInfoObject uploadReport(IInfoStore iStore, String title, String desc, String filename, String keywords, int parentID, boolean assignCategories, String corpCatIds, String persCatIds) throws SDKException
	{
		IInfoObjects newObjs = this.uploadHelper(iStore, "CrystalEnterprise.Report", title, desc, filename, keywords, parentID, assignCategories, corpCatIds, persCatIds);
		
		IReport rpt = (IReport)newObjs.get(0);
		((IReportBase)rpt).refreshProperties();
		
		// The report's properties are refreshed before the single commit.
		iStore.commit(newObjs);
		
		return rpt;
	}
}
