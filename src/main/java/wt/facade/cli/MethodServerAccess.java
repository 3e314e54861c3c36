package wt.facade.cli;

import com.ptc.core.command.common.CommandException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.org.DirectoryContextProvider;
import wt.org.OrganizationServicesHelper;
import wt.org.WTUser;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * The <code>MethodServerAccess</code> is a low level class to access a Windchill MethodServer from the client <br>
 * and performs operations on it. <br>
 * For example, the <code>invoke</code> method invokes a remote method on the method server. <br>
 * The <code>login</code> method performs the actual login (set the effective userName property) to method server. <br>
 * 
 */
public class MethodServerAccess	implements	Serializable
	{
	private static final String FORM_ENABLE_TRUSTED_AUTH_PROP	= "wt.httpgw.HTTPLogin.enableAuthPrefix=true";
	private static final String FORM_AUTH_PREFIX				= "wt.httpgw.HTTPLogin.authPrefix=trustedAuth";
	private static final String FORM_ADD_TRUSTED_PARAM			= "wt.httpgw.HTTPLogin.addTrustedAuthParam=true";
	private String				formEffUidProp					= "wt.effectiveUid=";
	private String				userName						= null;
	private static final String	CMD_MESSAGE_RESOURCE			= wt.facade.cli.WncCMDRB.class.getName();
	private static Logger		logger							= LogR.getLogger(MethodServerAccess.class.getName());

	protected MethodServerAccess()
		{}

	public MethodServerAccess(String aUserName) throws CommandException
		{
		if (aUserName == null)
			{
			throw new CommandException(WTMessage.getLocalizedMessage(CMD_MESSAGE_RESOURCE, "SERVER_NOT_ACCESSIBLE"));
			}
		formEffUidProp = formEffUidProp + aUserName;
		userName = aUserName;
		login();
		}

	/**
	 * Execute given method with input parameters.
	 * 
	 * @param methodName - Remote method name
	 * @param className - Class from where method to be invoke
	 * @param targetObject - Target object to execute
	 * @param parameterTypes - Argument parameter types
	 * @param parameters - Method parameters
	 * @return Object
	 * @exception RemoteException
	 * @exception InvocationTargetException
	 */
	public Object invoke(String methodName, String className, Object targetObject, Class[] parameterTypes, Object[] parameters) throws RemoteException,
			InvocationTargetException
		{
		return RemoteMethodServer.getDefault().invoke(methodName, className, targetObject, parameterTypes, parameters);
		}

	/**
	 * Lets the user to perform login<br>
	 * Sets the following properties into WTContext so that MethodServer not prompt the user to enter any credential. <br>
	 * <code>wt.httpgw.HTTPLogin.enableAuthPrefix=true</code><br>
	 * <code>wt.httpgw.HTTPLogin.authPrefix=trustedAuth</code><br>
	 * <code>wt.httpgw.HTTPLogin.addTrustedAuthParam=true</code><br>
	 * <code>wt.effectiveUid=<i>Username</i></code><br>
	 * 
	 * @throws CommandException
	 */
	private void login() throws CommandException
		{
		WTContext.init(new String[] { FORM_ENABLE_TRUSTED_AUTH_PROP, FORM_AUTH_PREFIX, FORM_ADD_TRUSTED_PARAM, formEffUidProp });
		RemoteMethodServer.getDefault().setUserName(userName);
		// Check if valid user
		isValidUser();
		}

	/**
	 * Handles <code>RemoteException</code> & <code>InvocationTargetException</code> to validate whether user existed in the directory or not.
	 * 
	 * @throws CommandException
	 */
	private void isValidUser() throws CommandException
		{
		Boolean isValid = Boolean.valueOf(false);
		try
			{

			isValid = (Boolean) RemoteMethodServer.getDefault().invoke("isValidWTUser", Server.class.getName(), null, new Class[] { String.class },
					new Object[] { userName });

			}
		catch (RemoteException e)
			{
			throw new CommandException(WTMessage.getLocalizedMessage(CMD_MESSAGE_RESOURCE, "SERVER_NOT_ACCESSIBLE"));
			}
		catch (InvocationTargetException e)
			{
			throw new CommandException(WTMessage.getLocalizedMessage(CMD_MESSAGE_RESOURCE, "INVALID_USER_NAME"));
			}
		// Not a valid user. user not found in directory
		if (isValid.booleanValue() == false)
			{
			throw new CommandException(WTMessage.getLocalizedMessage(CMD_MESSAGE_RESOURCE, "INVALID_USER_NAME"));
			}

		}

	public static class Server implements RemoteAccess
		{
		/**
		 * Check whether user is valid or not.
		 * 
		 * @param userName. Name of the user
		 * @return Boolean. true if valid, otherwise false.
		 */
		public static Boolean isValidWTUser(String userName)
			{
			WTUser user = null;
			DirectoryContextProvider provider = null;
			String service = null;
			try
				{
				provider = OrganizationServicesHelper.manager.newDirectoryContextProvider((String[]) null, (String[]) null);

				user = OrganizationServicesHelper.manager.getUser(userName, provider);
				if (logger.isDebugEnabled())
					{
					service = provider.getPrimaryService();
					logger.debug("Service :: " + service);
					logger.debug("Search base :: " + provider.getSearchBase(service));
					logger.debug("User :: " + user);
					}

				}
			catch (WTException wt)
				{
				logger.error(WTMessage.getLocalizedMessage(CMD_MESSAGE_RESOURCE, "INVALID_USER_NAME"), wt);
				return false;
				}

			if (user != null)
				{
				return true;

				}
			else
				{
				logger.error(WTMessage.getLocalizedMessage(CMD_MESSAGE_RESOURCE, "INVALID_USER_NAME"));
				return false;

				}
			}

		} // End Inner-Class

	}
