package com.obsaria.poputchik.login;

import com.obsaria.poputchik.reg.ResponseReg;

/**
 * The login reply carries the same payload as the sign-up reply: token and user.
 */
public class ResponseLogin extends ResponseReg {
}
