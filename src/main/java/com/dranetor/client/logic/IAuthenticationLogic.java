package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;

/** Interface for authentication logic */
public interface IAuthenticationLogic {
    
    /** Gets a list of authentication types installed  */
    AuthenticationLogic.AuthType[] getAuthList() throws SDKException;
}
