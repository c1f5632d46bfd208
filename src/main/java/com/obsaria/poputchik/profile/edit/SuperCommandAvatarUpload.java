/*
 * Chains a BaseRequestCommand built with "user" and a BaseParseCommand targeting ResponseProfile,
 * so the reply is read like a profile response. The request step is listed first. The constants
 * name the "upload_profile_avatar" operation and the "base64_image" key.
 */
package com.obsaria.poputchik.profile.edit;

import com.obsaria.poputchik.profile.ResponseProfile;
import com.obsaria.poputchik.server.BaseParseCommand;
import com.obsaria.poputchik.server.BaseRequestCommand;
import com.obsaria.poputchik.server.Command;
import com.obsaria.poputchik.server.ServerSuperCommand;

import java.util.Arrays;

public class SuperCommandAvatarUpload extends ServerSuperCommand{

	public final static String UPLOAD_PROFILE_AVATAR = "upload_profile_avatar";
	public final static String BASE64_IMAGE = "base64_image";
	
	public SuperCommandAvatarUpload(){
		BaseRequestCommand brc = new BaseRequestCommand("user");
		BaseParseCommand bpc = new BaseParseCommand(ResponseProfile.class);
		setList(Arrays.asList(new Command[]{brc, bpc}));		 
	}
}
