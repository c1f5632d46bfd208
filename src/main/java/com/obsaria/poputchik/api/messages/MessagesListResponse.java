/*
 * List response type whose items deserialize as Message objects.
 */
package com.obsaria.poputchik.api.messages;

import com.obsaria.poputchik.api.PListResponse;
import com.obsaria.poputchik.model.Message;

public class MessagesListResponse extends PListResponse<Message> {
}
