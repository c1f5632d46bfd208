/*
 * Common view of likes and text feedback, ordered by getCreatedAt.
 */
package com.obsaria.poputchik.db.v16;

public interface IFeedback {
	
	public int getId();
	
	public long getCreatedAt();
	
	public User_16 getAuthor();

	public boolean isLike();
}
