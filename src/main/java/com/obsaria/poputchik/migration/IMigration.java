package com.obsaria.poputchik.migration;

import android.content.Context;

/**
 * One upgrade step. MigrationHelper runs it only when needMigration returns true.
 */
public interface IMigration {

    /**
     * Checks if migration needs to be applied
     */
    boolean needMigration(Context context);

    /**
     * Applies the migration
     */
    void migrate(Context context);
}
