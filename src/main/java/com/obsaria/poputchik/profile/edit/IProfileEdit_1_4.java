/*
 * Declares what a profile editor implements: photo and birthday dialogs, sending and confirming a
 * phone code, and submitting profile fields as string pairs.
 */
package com.obsaria.poputchik.profile.edit;

import java.util.HashMap;

public interface IProfileEdit_1_4 {

	/**
	 *  show dialogs functions
	 */
	void showPhotoDialog();
	
	void showBirthdayDialog(Long time);
	
	/***
	 *  phone confirmation stuff functions
	 **/
	void confirmReceivedCode(String phone, String confirmCode);
	
	void sendConfirmationCode(String phone );

	void sendProfile(HashMap<String, String> profile);
}
