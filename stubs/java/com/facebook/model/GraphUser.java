// Stand-in for the Facebook SDK 3.x (the Graph API; not available here): a user as /me answers it.
package com.facebook.model;

import java.util.Map;

public class GraphUser {
	private final Map<String, Object> mProperties;

	public GraphUser(Map<String, Object> properties) {
		mProperties = properties;
	}

	public String getId() {
		return (String) mProperties.get("id");
	}

	public String getFirstName() {
		return (String) mProperties.get("first_name");
	}

	public String getLastName() {
		return (String) mProperties.get("last_name");
	}

	public String getName() {
		return (String) mProperties.get("name");
	}

	/** "MM/DD/YYYY". */
	public String getBirthday() {
		return (String) mProperties.get("birthday");
	}

	public Object getProperty(String name) {
		return mProperties.get(name);
	}
}
