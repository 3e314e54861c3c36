/*
 * Starts the command-line tool: main passes its arguments to the inherited execute, which is given
 * this class name as the lookup key.
 */
package wt.fv.tools.datamigration;

import wt.facade.cli.WncCMD;

public class DataMigrationVerificationTool extends WncCMD
{
    public static void main(final String[] args) {
        DataMigrationVerificationTool tool = new DataMigrationVerificationTool();
        tool.execute(args);
    }

    @Override
    protected String getLookupKey() {
        return DataMigrationVerificationTool.class.getName();
    }
}
