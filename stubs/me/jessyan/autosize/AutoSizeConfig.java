// Stand-in for AndroidAutoSize's configuration (not served by a registry).
package me.jessyan.autosize;

import me.jessyan.autosize.unit.UnitsManager;

public class AutoSizeConfig {
    private static final AutoSizeConfig instance = new AutoSizeConfig();
    private final UnitsManager unitsManager = new UnitsManager();

    public static AutoSizeConfig getInstance() {
        return instance;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }
}
