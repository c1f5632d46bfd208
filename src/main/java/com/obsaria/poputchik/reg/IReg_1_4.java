package com.obsaria.poputchik.reg;

import com.obsaria.poputchik.profile.edit.IProfileEdit_1_4;

/**
 * The registration screen has the callbacks of the profile edit screen.
 */
public interface IReg_1_4 extends IProfileEdit_1_4 {
}
