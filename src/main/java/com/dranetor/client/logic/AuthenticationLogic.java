package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.framework.ISessionMgr;

/** Implementation of an enterprise authentication logic */
public class AuthenticationLogic implements IAuthenticationLogic{

    private static IAuthenticationLogic instance = null;

    private AuthenticationLogic(){
    }

    /**Returns the single instance, creating one if it's the
    * first time this method is called.
    * @return Singleton instance of this classes.
    */
    public static synchronized IAuthenticationLogic getInstance(){
        if(instance == null)
            instance = new AuthenticationLogic();

        return instance;
    }

    /** Gets a list of authentication types installed  */
    public AuthType[] getAuthList() throws SDKException
    {
        ISessionMgr sessionMgr = CrystalEnterprise.getSessionMgr();
        String authIds[] = sessionMgr.getInstalledAuthIDs();
        AuthType[] authTypes = new AuthType[authIds.length];
        for (int i = 0; i < authIds.length; ++i)
        {
            authTypes[i] = new AuthType(sessionMgr.nameFromProgID(authIds[i]),authIds[i]);
        }
        return authTypes;
    }

    public static class AuthType {
        private String m_name;
        private String m_progId;

        AuthType(String name, String progId)
        {
            m_name = name;
            m_progId = progId;
        }

        public String getName()
        {
            return m_name;
        }

        public String getProgId()
        {
            return m_progId;
        }

    }
}
