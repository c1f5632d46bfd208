// Stand-in for the VK SDK 1.x (a social network; no served version has this API): a list of models.
package com.vk.sdk.api.model;

import java.util.ArrayList;

public class VKList<T extends VKApiModel> extends ArrayList<T> {
}
