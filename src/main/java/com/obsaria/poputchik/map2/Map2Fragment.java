/*
 * Empty fragment that implements IMap2 on the shared BaseFragment base.
 */
package com.obsaria.poputchik.map2;

import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.slide.ISliding;

public class Map2Fragment extends BaseFragment<ISliding> implements IMap2 {

}
