package com.obsaria.poputchik.reg;

/**
 * The name under which the old screens start the registration screen RegActivity_1_5.
 */
public class RegActivity2 extends RegActivity_1_5 {
}
