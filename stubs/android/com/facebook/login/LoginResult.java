// Stand-in for Facebook's SDK.
package com.facebook.login;

public class LoginResult {}
