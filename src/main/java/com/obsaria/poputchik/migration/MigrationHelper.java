/*
 * Runs the known data migrations in list order, 1.4-to-1.5 first, then 1.5-to-1.6. Each one is
 * applied only when its own needMigration check returns true.
 */
package com.obsaria.poputchik.migration;

import android.content.Context;

import com.obsaria.poputchik.migration.migration_14_to_15.Migration_1_4_to_1_5;
import com.obsaria.poputchik.migration.migration_15_to_16.Migration_1_5_to_1_6;

import java.util.Arrays;
import java.util.List;

public class MigrationHelper {

    public static void doMigration(Context context) {
        List<IMigration> migrations = Arrays.asList(
                new Migration_1_4_to_1_5(),
                new Migration_1_5_to_1_6()
        );
        for (IMigration migration : migrations) {
            if (migration.needMigration(context)) {
                migration.migrate(context);
            }
        }
    }

}
