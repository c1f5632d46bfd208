/*
 * Declares the sendEmail action that AboutFragment implements to contact support.
 */
package com.obsaria.poputchik.about;

public interface IAbout {

    public void sendEmail();

}
