// Stand-in for the VK SDK 1.x (a social network; no served version has this API): a list of users.
package com.vk.sdk.api.model;

public class VKUsersArray extends VKList<VKApiUserFull> {
}
