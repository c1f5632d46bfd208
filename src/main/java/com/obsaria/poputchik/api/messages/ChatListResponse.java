/*
 * List response type whose items deserialize as Chat objects.
 */
package com.obsaria.poputchik.api.messages;

import com.obsaria.poputchik.api.PListResponse;
import com.obsaria.poputchik.model.Chat;

public class ChatListResponse extends PListResponse<Chat> {
}
